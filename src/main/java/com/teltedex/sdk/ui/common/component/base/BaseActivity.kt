/*
 * Base activity that wraps every content view in a frame together with a hidden error view, and
 * derives an "active" state from its own resume and pause callbacks combined with app foreground
 * and background events from AppSession. It listens to AppSession only between onStart and onStop,
 * and on stop also hides the progress dialog and the keyboard. Subclasses react to the combined
 * state through onResumed and onPaused, which fire only when that state flips. Streams passed
 * through applyGlobalTransform and the finishWhenPaused subscription end at DESTROY, and dialog
 * results go to a lazily built CommonExceptionHandler.
 */
package com.teltedex.sdk.ui.common.component.base

import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.teltedex.sdk.core.StateListener
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Predicate

open class BaseActivity : RxAppCompatActivity(), StateListener, Availability, BaseDialogFragment.TagCallback {
    /**
     * Created on the first showProgress call and reused after that; onStop dismisses it through
     * hideProgress.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Holds the pending finishWhenPaused subscription, so repeated calls do not stack.
     */
    private var disposable: Disposable? = null

    /**
     * resumed mirrors onResume and onPause, and appForeground mirrors AppSession events, starting
     * true; active caches the last combined value and starts false, so the first resume in the
     * foreground fires onResumed.
     */
    private var resumed = false
    private var active = false
    private var appForeground = true

    // Wraps the content view together with a hidden error view.
    private var contentFrame: FrameLayout? = null
    /**
     * The view the subclass supplied, not the wrapping frame; set by every setContentView
     * overload.
     */
    protected var contentView: View? = null
        private set
    /**
     * Inflated from vt__error and starts GONE; it is added after the content, so the FrameLayout
     * draws it above the content once it is shown.
     */
    protected var errorView: View? = null
        private set

    /**
     * Called once, on first access of exceptionHandler; override it to supply a different handler.
     */
    protected open fun createPresenter(): CommonExceptionHandler =
        CommonExceptionHandler(this)

    protected val exceptionHandler by lazy { createPresenter() }

    /**
     * True until finish() has been called; it does not depend on the resumed or foreground state.
     */
    override fun isActive() = !isFinishing

    /**
     * Inflating with the frame as parent but attachToRoot false gives the right layout params, and
     * the explicit addView calls below fix the child order as content first, then error.
     */
    override fun setContentView(layoutResID: Int) {
        val inflater = LayoutInflater.from(this)

        contentFrame = FrameLayout(this)
        contentView = inflater.inflate(layoutResID, contentFrame, false)
        errorView = inflater.inflate(R.layout.vt__error, contentFrame, false).apply {
            visibility = View.GONE
        }

        contentFrame!!.run {
            addView(contentView)
            addView(errorView)
        }
        // The window receives the frame, so contentView is its child rather than the root.
        super.setContentView(contentFrame)
    }

    override fun setContentView(view: View?) {
        val inflater = LayoutInflater.from(this)

        contentFrame = FrameLayout(this)
        contentView = view
        errorView = inflater.inflate(R.layout.vt__error, contentFrame, false).apply {
            visibility = View.GONE
        }

        contentFrame!!.run {
            addView(contentView)
            addView(errorView)
        }
        super.setContentView(contentFrame)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        val inflater = LayoutInflater.from(this)

        contentFrame = FrameLayout(this)
        contentView = view
        errorView = inflater.inflate(R.layout.vt__error, contentFrame, false).apply {
            visibility = View.GONE
        }

        contentFrame!!.run {
            addView(contentView)
            addView(errorView)
        }
        // The caller's layout params apply to the frame, not to the supplied view.
        super.setContentView(contentFrame, params)
    }

    override fun onStart() {
        super.onStart()
        // Foreground and background callbacks therefore arrive only between onStart and onStop.
        AppSession.addListener(this)
    }

    override fun onStop() {
        // Unregisters before super and clears the progress dialog and keyboard, since the screen
        // is leaving view.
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
        // Clearing resumed before super.onPause lets onPaused run before the platform's own pause
        // handling.
        updateResumedState()
        super.onPause()
    }

    override fun onAppForeground() {
        appForeground = true
        updateResumedState()
    }

    override fun onAppBackground() {
        appForeground = false
        updateResumedState()
    }

    // Active while the activity is resumed and the app is in the foreground.
    protected fun updateResumedState() {
        val prevActive = active
        // This local shadows the field, and the field is written only when the value changes.
        val active = resumed && appForeground
        if (prevActive != active) {
            this.active = active
            if (active) {
                onResumed()
            } else {
                onPaused()
            }
        }
    }

    protected open fun onResumed() {}

    protected open fun onPaused() {}

    /**
     * Emissions stop at DESTROY; subclasses may override this to add their own operators.
     */
    protected open fun <T> applyGlobalTransform(observable: Observable<T>): Observable<T> =
        observable.compose(bindUntilEvent<T>(ActivityEvent.DESTROY))

    /**
     * A null intent is replaced by an empty Intent; if no activity can handle it, an alert dialog
     * is shown instead of letting the exception escape.
     */
    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        try {
            super.startActivityForResult(intent ?: Intent(), requestCode)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            val builder = android.support.v7.app.AlertDialog.Builder(this)
            builder
                    .setTitle(R.string.vt__invalid_intent_title)
                    .setMessage(R.string.vt__invalid_intent__msg)
                    .setPositiveButton(R.string.vt__close, null)
                    .setCancelable(true)
                    .show()
        }
    }

    /**
     * Does nothing once the activity is finishing. If the dialog is not showing, it is configured
     * as non-cancelable with the given title and message and styled by UiHelper; if it is showing,
     * only its text is updated.
     */
    open fun showProgress(title: String?, message: String?) {
        if (isActive()) {
            if (progressDialog == null || !progressDialog!!.isShowing) {
                if (progressDialog == null) {
                    progressDialog = ProgressDialog(this, R.style.VroongTmsTheme_Dialog_Progress)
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

    /**
     * Keeps the instance so the next showProgress can reuse it.
     */
    open fun hideProgress() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    open fun dismissKeyboard() {
        hideKeyboard(null)
    }

    /**
     * Uses the given view, or else the focused view, for the window token; if neither exists,
     * nothing happens.
     */
    open fun hideKeyboard(view: View?) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = view ?: currentFocus
        if (currentFocus != null) {
            val windowToken = currentFocus.windowToken
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }

    override fun onDialogResult(tag: String, requestCode: Int, data: Bundle?) {
        exceptionHandler.onDialogResult(tag, requestCode, data)
    }

    /**
     * Sets a CANCELED result, then finishes this activity and the ones below it in the task that
     * share its affinity.
     */
    protected fun finishAllActivities() {
        setResult(Activity.RESULT_CANCELED)
        ActivityCompat.finishAffinity(this)
    }

    // Finishes the activity once it next receives a PAUSE event.
    fun finishWhenPaused(withTransition: Boolean) {
        // A second call while a subscription is pending is ignored, including its withTransition
        // value.
        if (disposable == null || disposable!!.isDisposed) {
            disposable = lifecycle()
                    .filter(PauseFilter)
                    .take(1)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe({ finishWithTransition(withTransition) })
        }
    }

    /**
     * Skipped if already finishing; when withTransition is true, overridePendingTransition(0, 0)
     * is called right after finish(), where it must follow to take effect.
     */
    fun finishWithTransition(withTransition: Boolean) {
        if (!isFinishing) {
            finish()
            if (withTransition) {
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Singleton predicate that passes only PAUSE events.
     */
    private object PauseFilter : Predicate<ActivityEvent> {
        @Throws(Exception::class)
        override fun test(activityEvent: ActivityEvent): Boolean {
            return activityEvent == ActivityEvent.PAUSE
        }
    }
}
