/*
 * Fragment counterpart of the base activity: it builds a root FrameLayout holding the subclass's
 * content view plus an error view, and tracks a combined resumed-and-foreground state from its own
 * callbacks and AppSession events. Subclasses supply content through createContentView instead of
 * overriding onCreateView. Work that needs a window, such as the progress dialog, the keyboard or
 * the invalid-intent dialog, goes through the host activity and first checks that it is present.
 * Dialog results are forwarded to a lazily built CommonExceptionHandler, and streams passed
 * through applyGlobalTransform end at the fragment's DESTROY.
 */
package com.teltedex.sdk.ui.common.component.base

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.components.support.RxFragment
import com.teltedex.sdk.core.StateListener
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

open class BaseFragment : RxFragment(), StateListener, Availability, BaseDialogFragment.TagCallback {
    /**
     * Built on the host activity's context on the first showProgress call and reused; dismissed in
     * onStop.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Readable by subclasses, written only by onResume and onPause.
     */
    protected var resumed = false
        private set
    /**
     * Last combined value of resumed and appForeground; starts false, so the first resume in the
     * foreground fires onResumed.
     */
    private var resumedState = false
    protected var appForeground = true
        private set

    // Holds the content view together with the error view.
    private var rootLayout: FrameLayout? = null
    protected var contentView: View? = null
        private set
    protected var errorView: View? = null
        private set

    protected open fun createPresenter(): CommonExceptionHandler =
            CommonExceptionHandler(this)

    protected val exceptionHandler by lazy { createPresenter() }

    /**
     * Overwrites the existing arguments bundle in place: arguments {a=1, b=2} with data {b=3}
     * become {b=3}; if no arguments were ever set, data is dropped.
     */
    open fun replaceArguments(data: Bundle) {
        val arguments = arguments ?: return
        arguments.clear()
        arguments.putAll(data)
    }

    override fun onStart() {
        super.onStart()
        AppSession.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // MATCH_PARENT makes the root fill whatever container the fragment is placed in.
        rootLayout = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // If the subclass already attached its view to rootLayout, the parent check keeps it from
        // being added twice.
        contentView = createContentView(inflater, rootLayout, savedInstanceState)
        val content = contentView
        if (content != null && content.parent == null) {
            rootLayout!!.addView(content)
        }
        // Added after the content, so the FrameLayout draws it above the content.
        errorView = inflater?.inflate(R.layout.vt__error, rootLayout, false)
        if (errorView != null) {
            rootLayout!!.addView(errorView)
        }
        return rootLayout
    }

    /**
     * Default returns null, which leaves the root holding only the error view.
     */
    open fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            null

    override fun onStop() {
        // Unregisters and clears the dialog and keyboard before super.onStop, mirroring the
        // activity.
        AppSession.removeListener(this)
        hideProgress()
        dismissKeyboard()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        updateResumedState()
    }

    override fun onPause() {
        resumed = false
        // Clearing resumed before super.onPause lets onPaused run before the fragment's own pause
        // handling.
        updateResumedState()
        super.onPause()
    }

    /**
     * True only while attached to an activity; showProgress and the progress dialog rely on this.
     */
    override fun isActive() = isAdded && activity != null

    override fun onAppForeground() {
        appForeground = true
        updateResumedState()
    }

    override fun onAppBackground() {
        appForeground = false
        updateResumedState()
    }

    // Active while the fragment is resumed and the app is in the foreground.
    protected fun updateResumedState() {
        val prevResumedState = resumedState
        val resumedState = resumed && appForeground
        if (prevResumedState != resumedState) {
            this.resumedState = resumedState
            if (resumedState) {
                onResumed()
            } else {
                onPaused()
            }
        }
    }

    protected open fun onResumed() {}

    protected open fun onPaused() {}

    /**
     * Bound to DESTROY, so a stream keeps running after the view is destroyed until the fragment
     * itself is.
     */
    protected open fun <T> applyGlobalTransform(observable: Observable<T>): Observable<T> =
            observable.compose(bindUntilEvent<T>(FragmentEvent.DESTROY))

    /**
     * A null intent becomes an empty Intent; if it cannot be resolved, the alert is shown only
     * while the host activity exists and is not finishing.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        try {
            super.startActivityForResult(intent ?: Intent(), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            val activity_ = activity
            if (activity_ != null && !activity_.isFinishing) {
                val builder = android.support.v7.app.AlertDialog.Builder(activity_)
                builder
                        .setTitle(R.string.vt__invalid_intent_title)
                        .setMessage(R.string.vt__invalid_intent__msg)
                        .setPositiveButton(R.string.vt__close, null)
                        .setCancelable(true)
                        .show()
            }
        }
    }

    /**
     * Does nothing while detached; otherwise it configures a dialog that is not showing, or
     * updates the text of one that is.
     */
    open fun showProgress(title: String?, message: String?) {
        if (isActive()) {
            if (progressDialog == null || !progressDialog!!.isShowing) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(activity, R.style.VroongTmsTheme_Dialog_Progress)
                }
                val dialog = progressDialog!!
                dialog.setCancelable(false)
                dialog.setTitle(title)
                dialog.setMessage(message)
                UiHelper.applyDialogStyle(dialog)
            } else {
                progressDialog?.setTitle(title)
                progressDialog?.setMessage(message)
            }
        }
    }

    open fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    open fun dismissKeyboard() {
        hideKeyboard(null)
    }

    /**
     * Needs the host activity both for the input method service and for the focused-view fallback,
     * so a detached or finishing host is a no-op.
     */
    open fun hideKeyboard(view: View?) {
        val activity_ = activity
        if (activity_ != null && !activity_.isFinishing) {
            val imm = activity_.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val currentFocus = view ?: activity_.currentFocus
            if (currentFocus != null) {
                val windowToken = currentFocus.windowToken
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
    }

    override fun onDialogResult(tag: String, requestCode: Int, data: Bundle?) {
        exceptionHandler.onDialogResult(tag, requestCode, data)
    }
}
