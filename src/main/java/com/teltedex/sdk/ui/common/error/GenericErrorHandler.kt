/*
 * Turns failures of type SESSION_EXPIRED, CONCURRENT_LOGIN or DEACTIVATED_USER into one
 * non-cancelable dialog, unless a handler registered for the request's tag takes the error first.
 * handle sets dialogShowing when it shows the dialog. onDialogResult clears the flag and sends the
 * logout broadcast once that dialog's result arrives, so the two calls pair up on the same
 * instance.
 */
package com.teltedex.sdk.ui.common.error

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.extractVroongException
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.UiHelper

/**
 * Handles the errors that end the session (expired, concurrent login, deactivated user) with a
 * non-cancelable dialog. Confirming it broadcasts SessionEvents.MAIN_LOGOUT_EVENT.
 */
class GenericErrorHandler : ExceptionHandler {

    companion object {
        /**
         * onDialogResult matches this tag to tell the session dialog's result from other dialogs'
         * results.
         */
        private val SESSION_ERROR_DIALOG_TAG = UiHelper.withUiPackage("SessionErrorDialog")
    }

    /**
     * True from showing the dialog until its result arrives; meanwhile later session errors are
     * taken without a second dialog.
     */
    var dialogShowing = false

    constructor(activity: AppCompatActivity) : super(activity)
    constructor(fragment: Fragment) : super(fragment)

    fun handle(throwable: Throwable, tag: String?, extras: Bundle?): Boolean {
        // A throwable with no extractable exception returns false and is left unhandled here.
        val ex = throwable.extractVroongException() ?: return false
        val type = ex.error.type
        if (type != VroongTmsError.ErrorType.SESSION_EXPIRED
            && type != VroongTmsError.ErrorType.CONCURRENT_LOGIN
            && type != VroongTmsError.ErrorType.DEACTIVATED_USER) {
            return false
        }
        // Returning true from a registered handler suppresses the dialog.
        if (handlers[tag ?: defaultTag]?.invoke(ex, extras) == true) {
            return true
        }
        // Without a context or a fragment manager nothing can be shown, so the error falls through
        // to the false below.
        host.context?.let { ctx ->
            host.fragmentManager?.let { fm ->
                // One dialog is enough while several requests fail the same way.
                if (!dialogShowing) {
                    dialogShowing = true
                    BaseDialogFragment.Builder(ctx)
                        .setCancelable(false)
                        .setTitle(DisplayTexts.errorTitle(ctx, type))
                        .setMessage(DisplayTexts.errorMessage(ctx, type))
                        .setPositiveButton(R.string.vt__confirm)
                        .show(fm, SESSION_ERROR_DIALOG_TAG)
                }
                // Returns true even when a dialog was already showing, since that dialog covers
                // this error too.
                return true
            }
        }
        return false
    }

    override fun onDialogResult(tag: String, requestCode: Int, bundle: Bundle?): Boolean {
        // The base class sees each result first, so its tags win over the session tag.
        if (super.onDialogResult(tag, requestCode, bundle)) {
            return true
        }
        if (tag == SESSION_ERROR_DIALOG_TAG) {
            // Cleared before the broadcast, so a later session error can show the dialog again.
            dialogShowing = false
            host.context?.let {
                LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(SessionEvents.MAIN_LOGOUT_EVENT))
            }
            return true
        }
        return false
    }
}
