/*
 * Runnable that passes the results array, as a fixed-size list view, to onSuccess; BatchRequest
 * posts it once every request in the batch has succeeded.
 */
package com.teltedex.sdk.core.internal.network;

import com.teltedex.sdk.core.ResultListener;

import java.util.Arrays;

final class ResultRunnable implements Runnable {
    private final ResultListener callback;
    private final Object[] results;

    public static Runnable of(ResultListener callback, Object[] results) {
        return new ResultRunnable(callback, results);
    }

    private ResultRunnable(ResultListener callback, Object[] results) {
        this.callback = callback;
        this.results = results;
    }

    public void run() {
        this.callback.onSuccess(Arrays.asList(this.results));
    }
}
