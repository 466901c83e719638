/*
 * Success handler that casts the API result to Driver and stores it in the AuthSession given at
 * creation. fetchDriver in VroongTmsController attaches it to the getMe call.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.model.Driver;

final class GlobalStateCallback implements SuccessHandler {
    private final AuthSession owner;

    private GlobalStateCallback(AuthSession repository) {
        this.owner = repository;
    }

    public static SuccessHandler create(AuthSession repository) {
        return new GlobalStateCallback(repository);
    }

    @Override
    public void onSuccess(Object result) {
        owner.setDriver((Driver) result);
    }
}
