/*
 * Recognises network-category errors and shows a no-internet dialog unless a callback registered
 * for the tag consumes the error first. When a retry handler is registered under the same tag, the
 * dialog offers Retry and Close under its own dialog tag; otherwise it shows a close-only dialog.
 * The error and its tag are stored in the dialog arguments, and onDialogResult reads the same keys
 * back from the result bundle to call the matching RetryHandler. dialogShowing is set when a
 * dialog is shown and cleared when a result for either dialog tag arrives.
 */
package com.teltedex.sdk.ui.common.error

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.extractVroongException
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper

class NetworkExceptionHandler : ExceptionHandler {

    companion object {
        private val NETWORK_EXCEPTION_DIALOG_TAG = UiHelper.withUiPackage("NetworkExceptionDialog")
        private val EXTRA_ERROR_TAG = UiHelper.withUiPackage("EXTRA_ERROR_TAG")
        private val EXTRA_ERROR_THROWABLE = UiHelper.withUiPackage("EXTRA_ERROR_THROWABLE")
    }

    /**
     * Retry callbacks are kept apart from handlers, so one tag may have both a consuming callback
     * and a retry callback.
     */
    private val retryHandlers = hashMapOf<String, RetryHandler>()
    open var dialogShowing = false

    constructor(fragment: Fragment) : super(fragment)
    constructor(activity: AppCompatActivity) : super(activity)

    override fun registerHandler(
        tag: String?,
        handler: (tr: Throwable, extras: Bundle?) -> Boolean
    ): NetworkExceptionHandler {
        return super.registerHandler(tag, handler) as NetworkExceptionHandler
    }

    fun registerRetryHandler(handler: RetryHandler, tag: String?): NetworkExceptionHandler {
        // Uses the same null-to-"null" mapping as registerHandler, so a retry handler registered
        // without a tag pairs with errors handled without a tag.
        if (tag == null) {
            retryHandlers[defaultTag] = handler
        } else {
            retryHandlers[tag] = handler
        }
        return this
    }

    open fun handleNetworkException(throwable: Throwable, tag: String?, extras: Bundle?): Boolean {
        // The category test applies to the exception returned by extractVroongException, not to
        // throwable itself; a null result skips handling and returns false.
        val ex = throwable.extractVroongException()
        if (ex != null && ex.error.category == VroongTmsError.ErrorCategory.NETWORK) {
            val finalTag = tag ?: defaultTag
            // The callback receives the extracted exception, not the original throwable.
            if (handlers[finalTag]?.invoke(ex, extras) == true) {
                return true
            }
            host.context?.let { ctx ->
                host.fragmentManager?.let { fm ->
                    dialogShowing = true
                    val retryHandler = retryHandlers[finalTag]
                    val builder = BaseDialogFragment.Builder(ctx)
                        .setCancelable(true)
                        .setTitle(R.string.vt__no_internet_dialog__title)
                        .setMessage(R.string.vt__no_internet_dialog__msg)
                    val args = Bundle().apply {
                        // Caller extras are added after the throwable and before the tag, so a
                        // caller key equal to EXTRA_ERROR_TAG is overwritten by finalTag.
                        putSerializable(EXTRA_ERROR_THROWABLE, ex)
                        extras?.let {
                            putAll(it)
                        }
                        putString(EXTRA_ERROR_TAG, finalTag)
                    }
                    if (args.keySet().size > 0) {
                        builder.setArguments(args)
                    }
                    // Only the Retry dialog carries NETWORK_EXCEPTION_DIALOG_TAG. The close-only
                    // dialog only clears dialogShowing in onDialogResult.
                    if (retryHandler != null) {
                        builder.setPositiveButton(R.string.vt__retry)
                            .setNegativeButton(R.string.vt__close)
                            .show(fm, NETWORK_EXCEPTION_DIALOG_TAG)
                    } else {
                        builder.setPositiveButton(R.string.vt__close)
                            .show(fm, ErrorDialogFragment.TAG)
                    }

                    return true
                }
            }
        }
        return false
    }

    override fun onDialogResult(tag: String, requestCode: Int, bundle: Bundle?): Boolean {
        // A result from the close-only dialog just clears the flag here and then falls through to
        // return false.
        if (ErrorDialogFragment.TAG == tag) {
            dialogShowing = false
        }
        if (super.onDialogResult(tag, requestCode, bundle)) {
            return true
        }
        if (NETWORK_EXCEPTION_DIALOG_TAG == tag) {
            dialogShowing = false
            if (requestCode == Activity.RESULT_OK) {
                // A missing "which" defaults to BUTTON_NEGATIVE, so only an explicit positive
                // press counts as Retry; Close or cancel fall through and return false.
                if (bundle != null && bundle.getInt("which", DialogInterface.BUTTON_NEGATIVE) == DialogInterface.BUTTON_POSITIVE) {
                    // RETRY
                    val errTag = bundle.getString(EXTRA_ERROR_TAG)
                    val error = bundle.getSerializable(EXTRA_ERROR_THROWABLE) as? Throwable
                    // Retry is reported as consumed even when the tag or throwable is missing from
                    // the bundle or no handler is registered for that tag.
                    if (errTag != null && error != null) {
                        retryHandlers[errTag]?.onRetry(error, bundle)
                    }
                    return true
                }
            }
        }
        return false
    }

    interface RetryHandler {
        fun onRetry(err: Throwable, bundle: Bundle?)
    }
}
