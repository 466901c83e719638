/*
 * Shows the splash screen, offers app updates and then routes to a deep link or the main screen.
 * On each resume while initialization has not succeeded, it pushes an Initialize event into
 * initializeSubject. SplashPresenter turns that event into NavigateNext, which SplashActionHandler
 * catches and passes to scheduleNavigation. An InvalidAppVersionError reaching the exception
 * handler opens a hard or soft update dialog, and onDialogResult handles its answer. When the
 * activity is started with a Uri while it is not the task root, it skips the layout and schedules
 * navigation right away.
 */
package com.teltedex.app.bronze.component.splash

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.iid.FirebaseInstanceId
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.util.AppUtils
import com.teltedex.app.bronze.component.main.MainActivity
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.ActivityActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviActivity
import com.teltedex.sdk.ui.common.component.splash.VroongTmsSplashActivity
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject

class SplashActivity : MviActivity<SplashState, SplashContract.Presenter>(), SplashContract.View2 {

    companion object SplashIntentFactory {
        fun createIntent(context: Context, uri: Uri?): Intent {
            return Intent(context, SplashActivity::class.java).apply {
                if (uri != null) {
                    data = uri
                }

                // 새 태스크로 시작하면서 기존 태스크를 비우고 전환 애니메이션을 없앰
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION
            }
        }
    }

    /**
     * Holds the pending navigation task; scheduleNavigation refuses to queue another one while
     * this is not disposed.
     */
    private var disposable: Disposable? = null
    private var deepLinkUri: Uri? = null
    /**
     * A PublishSubject keeps no history, so an Initialize sent before the presenter subscribes is
     * not replayed to it.
     */
    private val initializeSubject = PublishSubject.create<SplashEvent.Initialize>()

    override fun createInitialState(savedInstanceState: Bundle?): SplashState {
        return SplashState(SplashState.InitializeState())
    }

    override fun createViewModelProvider(): ActionDispatcher {
        return SplashActionHandler()
    }

    override fun createPresenter(): CommonExceptionHandler {
        // Returning true marks an InvalidAppVersionError as handled once the update dialog is
        // shown; false leaves every other error unhandled by this handler.
        return super.createPresenter().registerHandler { throwable, _ ->
            when (throwable) {
                is InvalidAppVersionError -> {
                    showUpdateDialog(throwable.isHard, throwable.currAppVersion, throwable.minRequiredVersion)
                    true
                }
                else -> false
            }
        }
    }

    override fun createPresenter(
        storage: StateStore<GlobalState<SplashState>>,
        ceh: CommonExceptionHandler,
        actionHandler: ActionDispatcher?
    ): SplashContract.Presenter {
        return buildPresenter(storage, ceh, actionHandler)
    }

    protected fun buildPresenter(
        storage: StateStore<GlobalState<SplashState>>,
        exceptionHandler: CommonExceptionHandler,
        actionHandler: ActionDispatcher?
    ): SplashContract.Presenter {
        return SplashPresenter(this, storage, exceptionHandler, actionHandler)
    }

    override fun getInitializeAction(): Observable<SplashEvent.Initialize> {
        return initializeSubject
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check & Update FcmToken
        FirebaseInstanceId.getInstance().token
                .apply { if (!TextUtils.isEmpty(this)) AppSession.setPushToken(this!!) }

        // Dynamic Link Uri 확인
        deepLinkUri = intent.data

        // A deep link opened while this activity is not the task root navigates at once without a
        // layout. Otherwise the splash layout is shown and navigation waits for the initialize
        // flow.
        if (deepLinkUri != null && !isTaskRoot) {
            scheduleNavigation()
        } else {
            setContentView(R.layout.vt__splash_activity)
        }
    }

    override fun onPostResume() {
        super.onPostResume()

        val splashState = stateStorage.state.subState
        // This is emitted on every resume until the initialize sub-state reports success, for
        // example again after returning from the Play Store. Nothing is sent while the sub-state
        // is null.
        if (splashState != null && !splashState.initialize.success) {
            initializeSubject.onNext(
                SplashEvent.Initialize(
                    currAppVersion = AppUtils.getVersionName(this)
                )
            )
        }
    }

    private fun scheduleNavigation() {
        if (disposable != null && !disposable!!.isDisposed) return

        // The work runs later on the looper from AppSession.databaseLooper rather than inline.
        disposable = AndroidSchedulers.from(AppSession.databaseLooper)
            .createWorker()
            .schedule {
                //Handling DynamicLink
                deepLinkUri?.apply {
                    // When handleDeepLink accepts the Uri, this calls finishWhenPaused(true)
                    // instead of opening MainActivity.
                    if (handleDeepLink(this@SplashActivity, this)) {
                        finishWhenPaused(true)
                        return@schedule
                    }
                }

                var nextActivityIntent = MainActivity.createIntent(this)
                // Only when this activity is the task root is the MainActivity intent wrapped by
                // VroongTmsSplashActivity.createIntent; otherwise it is started directly.
                if (isTaskRoot) {
                    nextActivityIntent = VroongTmsSplashActivity.createIntent(this, nextActivityIntent)
                }

                startActivity(nextActivityIntent)
                finishWhenPaused(true)
            }
    }

    private fun showUpdateDialog(isForceUpdate: Boolean, currAppVersion: String?, minRequiredVersion: String?) {
        if (isFinishing) return

        // A forced update is not cancelable and offers exit instead of later. The tag tells
        // onDialogResult which kind of dialog was shown.
        BaseDialogFragment.Builder(this)
            .setTitle(if (isForceUpdate) R.string.app_update_dialog__title__forced else R.string.app_update_dialog__title)
            .setMessage(R.string.app_update_dialog__msg)
            .setCancelable(!isForceUpdate)
            .setPositiveButton(R.string.app_update_dialog__retry)
            .setNegativeButton(
                if (isForceUpdate) R.string.app_update_dialog__exit
                else R.string.app_update_dialog__later
            )
            .show(
                supportFragmentManager,
                if (isForceUpdate) "app_hard_update_dialog" else "app_soft_update_dialog"
            )
    }

    private fun openPlayStore() {
        val packageName = packageName

        val marketIntent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        // Falls back to the web store page when no installed app can handle the market Uri.
        if (marketIntent.resolveActivity(packageManager) != null) {
            startActivity(marketIntent)
        } else {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        when (tag) {
            "app_hard_update_dialog",
            "app_soft_update_dialog" -> {
                // A missing data bundle or missing which value counts as the negative button, so
                // only an OK result with the positive button opens the store. Declining a hard
                // update finishes the activity, while a declined soft update is simply left.
                if (resultCode == Activity.RESULT_OK &&
                    data?.getInt("which", DialogInterface.BUTTON_NEGATIVE) == DialogInterface.BUTTON_POSITIVE
                ) {
                    openPlayStore()
                } else if (tag == "app_hard_update_dialog") {
                    finish()
                }
            }
            else -> super.onDialogResult(tag, resultCode, data)
        }
    }

    private inner class SplashActionHandler : ActivityActionHandler(this@SplashActivity) {
        /**
         * NavigateNext is consumed here and starts scheduleNavigation; every other command goes to
         * ActivityActionHandler.
         */
        override fun handle(action: UiEvent.UiCommand): Boolean {
            when (action) {
                is SplashAction.NavigateNext -> {
                    scheduleNavigation()
                    return true
                }
                else -> return super.handle(action)
            }
        }
    }
}
