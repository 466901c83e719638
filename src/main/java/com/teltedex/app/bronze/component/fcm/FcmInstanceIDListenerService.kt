/*
 * Saves every refreshed Firebase instance-ID token into AppSession as the push token, but only
 * when the token is non-empty.
 */
package com.teltedex.app.bronze.component.fcm

import android.text.TextUtils
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.teltedex.sdk.ui.common.AppSession

class FcmInstanceIDListenerService : FirebaseInstanceIdService() {
    companion object {

    }

    override fun onTokenRefresh() {
        val token = FirebaseInstanceId.getInstance().token
        // TextUtils.isEmpty is true for null as well, so the !! below holds.
        if (!TextUtils.isEmpty(token)) {
            AppSession.setPushToken(token!!)
        }
    }
}
