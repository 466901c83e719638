/*
 * Wraps a result listener and an exception into a Runnable, so the error callback can be posted to
 * a Handler and run on that handler's looper thread.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;

final class ErrorRunnable implements Runnable {
    private final ResultListener listener;
    private final VroongTmsException error;

    private ErrorRunnable(ResultListener listener, VroongTmsException error) {
        this.listener = listener;
        this.error = error;
    }

    public static Runnable create(ResultListener listener, VroongTmsException error) {
        return new ErrorRunnable(listener, error);
    }

    @Override
    public void run() {
        listener.onError(error);
    }
}
