/*
 * Carries a result listener and a driver model, so the success callback can be posted to a Handler
 * and run on that handler's looper thread.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.model.Driver;

final class SuccessRunnable implements Runnable {
    private final ResultListener listener;
    private final Driver model;

    private SuccessRunnable(ResultListener listener, Driver model) {
        this.listener = listener;
        this.model = model;
    }

    public static Runnable create(ResultListener listener, Driver model) {
        return new SuccessRunnable(listener, model);
    }

    @Override
    public void run() {
        listener.onSuccess(model);
    }
}
