package com.teltedex.sdk.ui.common

import android.support.v4.app.Fragment

/**
 * Opens the SMS screen for a task's recipient through the navigator given to AppSession.init.
 */
object ContactLauncher {

    @JvmStatic
    fun launch(fragment: Fragment, taskId: String, phoneNumber: String, requestCode: Int?) {
        AppSession.navigator.sms(fragment, taskId, phoneNumber, requestCode)
    }
}
