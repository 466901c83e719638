/*
 * Runnable that holds a listener and an exception, so that onError can be posted to a Handler;
 * BatchRequest posts it to the caller's looper when a batch fails.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;

final class ErrorRunnable implements Runnable {
    private final ResultListener callback;
    private final VroongTmsException error;

    public static Runnable of(ResultListener callback, VroongTmsException error) {
        return new ErrorRunnable(callback, error);
    }

    private ErrorRunnable(ResultListener callback, VroongTmsException error) {
        this.callback = callback;
        this.error = error;
    }

    public void run() {
        this.callback.onError(this.error);
    }
}
