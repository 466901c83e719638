/*
 * Runnable that hands a login payload to a ResultListener's onSuccess; LoginTask.execute posts it
 * through a Handler, so delivery happens on the caller's Looper rather than the worker that ran
 * the login.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.model.LoginResponsePayload;

final class DeliverSuccess implements Runnable {

    private final ResultListener listener;
    private final LoginResponsePayload                       model;

    private DeliverSuccess(ResultListener listener, LoginResponsePayload model) {
        this.listener = listener;
        this.model = model;
    }

    public static Runnable create(ResultListener listener, LoginResponsePayload model) {
        return new DeliverSuccess(listener, model);
    }

    @Override
    public void run() {
        listener.onSuccess(model);
    }
}
