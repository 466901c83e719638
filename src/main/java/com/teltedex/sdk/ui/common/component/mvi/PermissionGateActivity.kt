/*
 * Activity base that, on each post-resume, requests the session's required permissions and checks
 * GPS. When both hold, it starts the session's background service; otherwise it shows a
 * non-cancelable dialog that offers settings or exit. The dialogShowing flag and the pending
 * request's disposable stop a new request while a dialog is up or a request is still running.
 * Dialog results come back through onDialogResult, keyed by tag. The positive button opens the
 * matching settings screen, and any other result finishes all activities.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.content.DialogInterface
import android.os.Bundle
import com.tbruyelle.rxpermissions2.RxPermissions
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.metrics.rx.ValueMatchTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

abstract class PermissionGateActivity<VS: UiState, P: MviContract.MviPresenter>: MviActivity<VS, P>() {

    companion object {
        /**
         * These tags tell onDialogResult which of the two dialogs a result belongs to.
         */
        private var permissionDialogTag = "auth_permission_required_dialog"
        private var gpsDialogTag = "auth_gps_not_enabled_dialog"

        private val permissionTag: String
            get() = permissionDialogTag
        private val gpsTag: String
            get() = gpsDialogTag

    }

    /**
     * Set when a dialog is shown and cleared by any result from it. While it is true, onPostResume
     * makes no new request.
     */
    private var dialogShowing = false

    /**
     * A new request is allowed when this is null (before the first request) or already disposed.
     */
    private var permissionDisposable: Disposable? = null

    private val rxPermissions by lazy { RxPermissions(this) }

    override fun onPostResume() {
        super.onPostResume()

        // Request again unless a dialog is up or a request is still running
        if (!dialogShowing && permissionDisposable?.isDisposed != false) {
            // first(false) takes the first combined grant result, or false if the request
            // completes without emitting. Results are observed on the main thread, so dialogs and
            // the service start run there.
            permissionDisposable = rxPermissions
                    .request(*AppSession.requiredPermissions)
                    .first(false)
                    .toObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(ValueMatchTransformer.create<Boolean, Boolean>(loadingState, true))
                    .compose { it.bind() }
                    .subscribe({ granted ->
                        val isGpsEnabled = StringUtils.isGpsEnabled(this)
                        // Both must hold before the background service starts. Neither dialog is
                        // shown in that case.
                        if (granted && isGpsEnabled) {
                            // Permission granted. We can ready to go
                            AppSession.startBackgroundService()
                        } else if (isActive()) {
                            // A missing permission takes precedence. The GPS dialog appears only
                            // after permissions are granted.
                            if (!granted) showPermissionDialog() else showGpsDialog()
                        }
                    }, Throwable::printStackTrace)
        }
    }

    private fun showPermissionDialog() {
        if (isActive()) {
            // Set before showing, so later resumes skip the request until the user answers.
            dialogShowing = true
            BaseDialogFragment.Builder(this)
                    .setTitle(R.string.vt__permission_required_dialog__title)
                    .setMessage(R.string.vt__permission_required_dialog__msg)
                    .setPositiveButton(R.string.vt__permission_required_dialog__settings)
                    .setNegativeButton(R.string.vt__exit)
                    .setCancelable(false)
                    .show(supportFragmentManager, permissionTag)
        }
    }

    private fun showGpsDialog() {
        if (isActive()) {
            dialogShowing = true
            BaseDialogFragment.Builder(this)
                    .setTitle(R.string.vt__gps_not_enabled_dialog__title)
                    .setMessage(R.string.vt__gps_not_enabled_dialog__msg)
                    .setPositiveButton(R.string.vt__gps_not_enabled_dialog__settings)
                    .setNegativeButton(R.string.vt__exit)
                    .setCancelable(false)
                    .show(supportFragmentManager, gpsTag)
        }
    }

    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        when (tag) {
            gpsTag, permissionTag -> {
                // Both resultCode and the "which" extra must equal the positive button. A null
                // bundle or any other button counts as exit.
                if (resultCode == DialogInterface.BUTTON_POSITIVE && data?.getInt("which") == DialogInterface.BUTTON_POSITIVE) {
                    when (tag) {
                        permissionTag -> UiHelper.openAppSettings(this)
                        gpsTag -> UiHelper.openLocationSettings(this)
                    }
                    // Cleared so that the next resume, for example on return from the settings
                    // screen, runs a fresh check.
                    dialogShowing = false
                } else {
                    dialogShowing = false
                    finishAllActivities()
                }
            }
            else -> super.onDialogResult(tag, resultCode, data)
        }
    }
}
