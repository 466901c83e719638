/*
 * Catches the run-sheet-not-found error type and shows a non-cancelable confirm dialog; confirming
 * sends the user home and finishes the host activity. A callback registered for the tag can
 * consume the error before any dialog is shown. The dialog tag lives in a mutable static field, so
 * changing it affects both showing dialogs and matching their results in every instance.
 */
package com.teltedex.sdk.ui.common.error

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.extractVroongException
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts

class RunSheetNotFoundHandler : ExceptionHandler {

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers; changing it while a
         * dialog is open means that dialog's result no longer matches.
         */
        @JvmField
        var runSheetDialogTag = "RunSheetNotFoundDialog"
    }

    open var dialogShowing = false

    constructor(activity: AppCompatActivity) : super(activity)
    constructor(fragment: Fragment) : super(fragment)

    override fun registerHandler(
        tag: String?,
        handler: (tr: Throwable, extras: Bundle?) -> Boolean
    ): RunSheetNotFoundHandler {
        return super.registerHandler(tag, handler) as RunSheetNotFoundHandler
    }

    open fun handleRunSheetNotFound(throwable: Throwable, tag: String?, extras: Bundle?): Boolean {
        // Any throwable with no extractable exception, or with another error type, is declined so
        // the next handler in a chain can try it.
        val ex = throwable.extractVroongException() ?: return false
        val code = ex.error.type
        if (code != VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND) {
            return false
        }
        val finalTag = tag ?: defaultTag
        if (handlers[finalTag]?.invoke(ex, extras) == true) {
            return true
        }
        host.context?.let { ctx ->
            host.fragmentManager?.let { fm ->
                dialogShowing = true
                val copyExtras = Bundle().apply {
                    extras?.let { putAll(it) }
                }
                val title = DisplayTexts.errorTitle(ctx, code)
                val message = DisplayTexts.errorMessage(ctx, code)
                BaseDialogFragment.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.vt__confirm)
                    .setArguments(copyExtras)
                    .show(fm, runSheetDialogTag)
                return true
            }
        }
        return false
    }

    override fun onDialogResult(tag: String, requestCode: Int, bundle: Bundle?): Boolean {
        if (super.onDialogResult(tag, requestCode, bundle)) {
            return true
        }
        if (tag == runSheetDialogTag) {
            if (requestCode == Activity.RESULT_OK) {
                // On confirm, dialogShowing stays true because the host is being finished; any
                // other result for this tag clears it.
                if (bundle != null && bundle.getInt("which", DialogInterface.BUTTON_NEGATIVE) == DialogInterface.BUTTON_POSITIVE) {
                    dismissAndFinish()
                    return true
                }
            }
            dialogShowing = false
        }
        return false
    }

    /**
     * Picks the openHome overload by host kind, then finishes the activity; if the reference is
     * cleared, navigation is skipped and host.finish does nothing either.
     */
    private fun dismissAndFinish() {
        when (host) {
            is ExceptionHandler.FragmentHost -> {
                (host as ExceptionHandler.FragmentHost).fragment?.let {
                    AppSession.navigator.openHome(it, null)
                }
            }
            is ExceptionHandler.ActivityHost -> {
                (host as ExceptionHandler.ActivityHost).activity?.let {
                    // The cast selects the Activity overload of openHome.
                    AppSession.navigator.openHome(it as Activity, null)
                }
            }
        }
        host.finish()
    }
}
