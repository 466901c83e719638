/*
 * Routes a throwable through three delegate handlers in a fixed order, then through tag callbacks
 * registered on this object, and finally shows a generic closable error dialog if nothing claimed
 * it. The delegates and this class are all built from the same activity or fragment, so their
 * dialogs go to the same fragment manager. Dialog results come back through onDialogResult, which
 * offers them to each delegate in the same order and then resets dialogShowing. Callbacks
 * registered here are separate from those registered on networkHandler or runSheetHandler, which
 * stay reachable through the public fields.
 */
package com.teltedex.sdk.ui.common.error

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts

class CommonExceptionHandler : ExceptionHandler {

    private val genericHandler: GenericErrorHandler
    val networkHandler: NetworkExceptionHandler
    val runSheetHandler: RunSheetNotFoundHandler
    open var dialogShowing = false

    constructor(activity: AppCompatActivity) : super(activity) {
        genericHandler = GenericErrorHandler(activity)
        networkHandler = NetworkExceptionHandler(activity)
        runSheetHandler = RunSheetNotFoundHandler(activity)
    }

    constructor(fragment: Fragment) : super(fragment) {
        genericHandler = GenericErrorHandler(fragment)
        networkHandler = NetworkExceptionHandler(fragment)
        runSheetHandler = RunSheetNotFoundHandler(fragment)
    }

    override fun registerHandler(
        tag: String?,
        handler: (tr: Throwable, extras: Bundle?) -> Boolean
    ): CommonExceptionHandler {
        // Narrows the return type so chained registration keeps this class; the cast holds because
        // super returns this.
        return super.registerHandler(tag, handler) as CommonExceptionHandler
    }

    @JvmOverloads
    fun handle(throwable: Throwable, tag: String? = null): Boolean {
        return handle(throwable, tag, null)
    }

    open fun handle(throwable: Throwable, tag: String?, extras: Bundle?): Boolean {
        // A null tag maps to the same "null" key used by registerHandler, so a callback registered
        // without a tag catches untagged errors.
        val finalTag = tag ?: defaultTag
        // The first handler that returns true stops the chain; callbacks registered on this object
        // run only after all three delegates decline.
        if (genericHandler.handle(throwable, finalTag, extras)) {
            return true
        } else if (networkHandler.handleNetworkException(throwable, finalTag, extras)) {
            return true
        } else if (runSheetHandler.handleRunSheetNotFound(throwable, finalTag, extras)) {
            return true
        } else if (handlers[finalTag]?.invoke(throwable, extras) == true) {
            return true
        }
        throwable.printStackTrace()
        // If the host has been collected or has no fragment manager, no dialog is shown and handle
        // returns false.
        host.context?.let { ctx ->
            host.fragmentManager?.let { fm ->
                dialogShowing = true
                var title: String?
                val message: String?
                val copyExtras = Bundle()
                // The caller's extras are copied into a fresh bundle, so the dialog arguments are
                // a separate instance from the caller's bundle.
                extras?.run {
                    copyExtras.putAll(extras)
                }
                if (throwable is VroongTmsException) {
                    // With a server-supplied message the dialog has no title; only when that
                    // message is null are both title and text looked up by error type.
                    title = null
                    val code = throwable.error.type
                    val errMsg: String = throwable.error.message ?: run {
                        title = DisplayTexts.errorTitle(ctx, code)
                        DisplayTexts.errorMessage(ctx, code)
                    }
                    // For example, message M with category code C and type T gives "M", a blank
                    // line, then "(C:T)".
                    message = "$errMsg\n\n(${throwable.error.category.code}:$code)"
                } else {
                    title = ctx.getString(R.string.vt__undefined_error__title)
                    message =
                        ctx.getString(R.string.vt__undefined_error__msg)
                }
                BaseDialogFragment.Builder(ctx)
                    .setCancelable(true)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.vt__close)
                    .setArguments(copyExtras)
                    .show(fm, ErrorDialogFragment.TAG)
                return true
            }
        }
        return false
    }

    /**
     * Short-circuit OR: the first handler that consumes the result stops the rest, yet
     * dialogShowing is reset whatever the outcome.
     */
    override fun onDialogResult(tag: String, requestCode: Int, bundle: Bundle?): Boolean {
        val handled = genericHandler.onDialogResult(tag, requestCode, bundle)
                || networkHandler.onDialogResult(tag, requestCode, bundle)
                || runSheetHandler.onDialogResult(tag, requestCode, bundle)
                || super.onDialogResult(tag, requestCode, bundle)
        dialogShowing = false
        return handled
    }
}
