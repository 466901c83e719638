/*
 * Extends a countdown latch so threads waiting on it can be released early by an abort that
 * carries a cause. abort drains the count to zero to wake every waiter, and both await forms then
 * throw AbortedException instead of returning normally.
 */
package com.teltedex.sdk.core.internal;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AbortableCountDownLatch extends CountDownLatch {
    public AbortableCountDownLatch(int count) {
        super(count);
    }

    protected boolean aborted = false;
    protected Throwable cause;

    /**
     * Does nothing once the count is already zero, so a latch that completed normally is never
     * marked aborted. Otherwise the flag and cause are set before counting down, so woken waiters
     * can see them.
     */
    public synchronized void abort(Throwable cause) {
        if (getCount() == 0L) {
            return;
        }
        aborted = true;
        this.cause = cause;
        while (getCount() > 0) {
            countDown();
        }
    }

    @Override
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        // Waits first, so the aborted check runs after release; a plain timeout with no abort
        // returns false as usual.
        boolean result = super.await(timeout, unit);
        if (aborted) {
            throw new AbortedException(cause);
        } else {
            return result;
        }
    }

    @Override
    public void await() throws InterruptedException {
        try {
            super.await();
            if (aborted) {
                throw new AbortedException(cause);
            } else {
                return;
            }
        } catch (Throwable err) {
            // Rethrows whatever was caught, including AbortedException, without wrapping it.
            throw sneakyThrow(err);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    public static class AbortedException extends InterruptedException {
        private Throwable cause;

        public AbortedException() {
            super("aborted");
        }

        public AbortedException(Throwable cause) {
            super("aborted");
            this.cause = cause;
        }

        @Override
        public Throwable getCause() {
            return cause;
        }
    }
}
