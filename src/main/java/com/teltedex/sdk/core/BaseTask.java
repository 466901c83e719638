/*
 * Collects success and completion handlers, each paired with an optional looper, and fires them
 * whenever a result is produced, either synchronously through getResult or asynchronously through
 * enqueue. The registration methods return the task itself, so calls can be chained before the
 * task runs. getResult and enqueue both lead into the private notify methods. Those methods call
 * handlers that have no looper on the calling thread and post the rest to their looper. Handlers
 * are never removed, so each further getResult or enqueue call fires all of them again.
 */
package com.teltedex.sdk.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's {@link ApiCall}s. Subclasses compute the result blocking in
 * {@link #computeResult()} or deliver it to a listener on a looper in
 * {@link #execute(ResultListener, Looper)}; this class runs the attached success and completion
 * handlers around both paths.
 */
public abstract class BaseTask<T> implements ApiCall<T> {

    /**
     * Index i of this list and of successLoopers describe one registration; both are appended
     * together under the object lock, so their sizes stay equal.
     */
    private final List<SuccessHandler<T>> successHandlers = new ArrayList<>();
    private final List<Looper> successLoopers = new ArrayList<>();
    /**
     * Same pairing as the success lists, for completion handlers and completionLoopers.
     */
    private final List<CompletionHandler> completionHandlers = new ArrayList<>();
    private final List<Looper> completionLoopers = new ArrayList<>();

    protected abstract T computeResult();

    protected abstract void execute(ResultListener<T> listener, Looper looper);

    @Override
    public ApiCall<T> withSuccessHandler(SuccessHandler<T> callback) {
        // A null looper makes notifySuccess call the handler directly on whichever thread delivers
        // the result.
        return withSuccessHandler(callback, null);
    }

    @Override
    public synchronized ApiCall<T> withSuccessHandler(SuccessHandler<T> callback, Looper looper) {
        successHandlers.add(callback);
        successLoopers.add(looper);
        return this;
    }

    @Override
    public ApiCall<T> withCompletionHandler(CompletionHandler callback) {
        return withCompletionHandler(callback, null);
    }

    @Override
    public synchronized ApiCall<T> withCompletionHandler(CompletionHandler callback, Looper looper) {
        completionHandlers.add(callback);
        completionLoopers.add(looper);
        return this;
    }

    @Override
    public T getResult() {
        // If computeResult throws, no success handler runs, but the finally block still fires the
        // completion handlers before the exception propagates.
        try {
            T result = computeResult();
            notifySuccess(result);
            return result;
        } finally {
            notifyComplete();
        }
    }

    /**
     * The listener is called on the current thread's looper, or on the main looper when the
     * current thread has none.
     */
    @Override
    public void enqueue(ResultListener<T> callback) {
        Looper looper = Looper.myLooper();
        enqueue(callback, looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void enqueue(final ResultListener<T> callback, Looper looper) {
        // The wrapper runs the task's own handlers first and only then forwards to the caller's
        // listener, on whatever thread execute delivers to.
        execute(new ResultListener<T>() {
            @Override
            public void onSuccess(T response) {
                // If a success handler registered without a looper throws, completion handlers
                // still run, but the exception then skips callback.onSuccess.
                try {
                    notifySuccess(response);
                } finally {
                    notifyComplete();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(VroongTmsException error) {
                // Errors fire only the completion handlers; success handlers are skipped.
                notifyComplete();
                callback.onError(error);
            }
        }, looper);
    }

    /**
     * The lock is held for the whole loop, so a handler registered from another thread waits until
     * the loop ends, and handlers called inline run while the lock is held.
     */
    private synchronized void notifySuccess(final T result) {
        for (int i = 0; i < successHandlers.size(); i++) {
            final SuccessHandler<T> handler = successHandlers.get(i);
            Looper looper = successLoopers.get(i);
            if (looper == null) {
                handler.onSuccess(result);
            } else {
                // A new Handler per registration posts the call to that looper's queue, so it runs
                // later, after this method has returned.
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSuccess(result);
                    }
                });
            }
        }
    }

    private synchronized void notifyComplete() {
        for (int i = 0; i < completionHandlers.size(); i++) {
            final CompletionHandler handler = completionHandlers.get(i);
            Looper looper = completionLoopers.get(i);
            if (looper == null) {
                handler.onComplete();
            } else {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete();
                    }
                });
            }
        }
    }
}
