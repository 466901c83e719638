/*
 * Runnable that hands a login error to a ResultListener; LoginTask.execute posts it through a
 * Handler, so onError runs on the caller's Looper rather than the executor thread.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ResultListener;
import com.teltedex.sdk.core.VroongTmsException;

final class DeliverError implements Runnable {

    private final ResultListener listener;
    private final VroongTmsException                         error;

    private DeliverError(ResultListener listener, VroongTmsException error) {
        this.listener = listener;
        this.error = error;
    }

    public static Runnable create(ResultListener listener, VroongTmsException error) {
        return new DeliverError(listener, error);
    }

    @Override
    public void run() {
        listener.onError(error);
    }
}
