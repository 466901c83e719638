/*
 * Shared, stateless success handler for fetchProfile. It casts the result to Company2 and saves
 * that object's meta as the settings in the storage of the controller's static core.
 */
package com.teltedex.sdk.core.internal;

import com.teltedex.sdk.core.ApiCall.SuccessHandler;
import com.teltedex.sdk.core.model.Company2;

final class ProfileUpdateCallback implements SuccessHandler {
    private static final ProfileUpdateCallback instance = new ProfileUpdateCallback();

    private ProfileUpdateCallback() {
    }

    public static SuccessHandler getInstance() {
        return instance;
    }

    @Override
    public void onSuccess(Object result) {
        Company2 response = (Company2) result;
        VroongTmsController.core.getStorage().setSettings(response.getMeta());
    }
}
