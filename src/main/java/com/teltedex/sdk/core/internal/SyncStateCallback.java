/*
 * Success handler for updateDriver. It casts the result to Driver and stores it in the AuthSession
 * given at creation, just as the fetchDriver handler does.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.model.Driver;

final class SyncStateCallback implements SuccessHandler {
    private final AuthSession owner;

    private SyncStateCallback(AuthSession owner) {
        this.owner = owner;
    }

    public static SuccessHandler create(AuthSession owner) {
        return new SyncStateCallback(owner);
    }

    @Override
    public void onSuccess(Object result) {
        owner.setDriver((Driver) result);
    }
}
