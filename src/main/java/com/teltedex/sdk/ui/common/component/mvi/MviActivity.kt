/*
 * Base activity for an MVI screen that keeps a StateStore of GlobalState wrapping the screen's own
 * sub-state and turns changes to that state into view effects. In onCreate it builds the store,
 * then the ActionDispatcher, then the presenter, which receives both. Lifecycle callbacks drive
 * the wiring: state watchers are attached in onStart and detached in onStop, the presenter is
 * bound on resume if not yet initialized and unbound in onDestroy, and the AppSession listener is
 * registered only between onResume and onPause. UI actions are pushed through a PublishSubject
 * exposed as globalActions.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.trello.rxlifecycle2.android.ActivityEvent
import com.teltedex.sdk.core.IntCallback
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.VroongSnackbar
import com.teltedex.sdk.ui.common.component.base.BaseActivity
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.GlobalState.ProgressDialogState
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

abstract class MviActivity<VS : UiState, I : MviContract.MviPresenter>
    : BaseActivity(), IntCallback, MviContract.MviView {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var stateStorage: StateStore<GlobalState<VS>>
    private var presenter2: I? = null
    private var stateObserver: StateObserverList<GlobalState<VS>>? = null
    private var viewModelProvider: ActionDispatcher? = null

    override val uiScheduler: Scheduler = AndroidSchedulers.mainThread()

    /**
     * A PublishSubject only delivers to current subscribers, so actions dispatched before anyone
     * subscribes to globalActions are dropped.
     */
    private val globalActionSubject: PublishSubject<UiAction> = PublishSubject.create()

    override val globalActions: Observable<UiAction> = globalActionSubject

    protected abstract fun createPresenter(
            storage: StateStore<GlobalState<VS>>,
            exceptionHandler: CommonExceptionHandler,
            viewModelProvider: ActionDispatcher?
    ): I?

    protected abstract fun createInitialState(savedInstanceState: Bundle?): VS?

    protected open fun createState(savedInstanceState: Bundle?): GlobalState<VS> {
        // Any Throwable from createInitialState is turned into a state carrying
        // initializationError, which onInitializationErrorChanged later shows in errorView.
        return try {
            GlobalState(addressType = AppSession.addressTypes, subState = createInitialState(savedInstanceState))
        } catch (e: Throwable) {
            e.printStackTrace()
            GlobalState(initializationError = e)
        }
    }

    protected open fun createViewModelProvider(): ActionDispatcher {
        return ActivityActionHandler(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The store must exist before createPresenter, which receives it along with the dispatcher
        // created next.
        stateStorage = StateStore(createState(savedInstanceState))
        viewModelProvider = createViewModelProvider()
        presenter2 = createPresenter(stateStorage, exceptionHandler, viewModelProvider)
    }

    override fun onStart() {
        super.onStart()
        subscribeToState()
    }

    override fun onResume() {
        super.onResume()
        // The isInitialized check means later resumes do not bind the presenter again.
        if (presenter2 != null && !presenter2!!.isInitialized) {
            presenter2!!.bind()
        }
        AppSession.addProgressListener(this)
        val addressTypes = AppSession.addressTypes
        // The callback is only registered while resumed, so an address type change made while
        // paused is caught here by comparing with the stored value.
        if (stateStorage.state.addressType != addressTypes) {
            dispatchAction(UiAction.SetAddressType(addressTypes))
        }
    }

    override fun onPause() {
        // The listener is removed before super.onPause so no callback arrives while paused;
        // onResume catches up on missed changes.
        AppSession.removeProgressListener(this)
        super.onPause()
    }

    override fun onStop() {
        unsubscribeFromState()
        super.onStop()
    }

    override fun onDestroy() {
        if (presenter2 != null) {
            presenter2!!.unbind()
        }
        super.onDestroy()
    }

    protected fun dispatchAction(action: UiAction) {
        globalActionSubject.onNext(action)
    }

    override fun onProgress(message: Int) {
        // Each integer delivered to this callback is dispatched as a SetAddressType action.
        dispatchAction(UiAction.SetAddressType(message))
    }

    // Emits true whenever the activity reaches RESUME, false on any other lifecycle event
    override val loadingState: Observable<Boolean>
        get() = lifecycle().map { event -> event == ActivityEvent.RESUME }

    override fun <T> applyGlobalTransform(observable: Observable<T>): Observable<T> {
        return super.applyGlobalTransform(observable)
    }

    override fun <T> Observable<T>.bind(): Observable<T> = applyGlobalTransform(this)

    override fun applyGlobalTransform(action: StateAction) {
        if (action is UiEvent.Toast) {
            // A null time becomes a duration of 0.
            UiHelper.makeToast(this, action.text, action.time?.toInt() ?: 0).show()
        } else if (action is UiEvent.Snackbar) {
            contentView?.let {
                // Nothing is shown when contentView is null; a null time falls back to
                // LENGTH_SHORT.
                VroongSnackbar.make(it, action.time?.toInt() ?: android.support.design.widget.Snackbar.LENGTH_SHORT)
                        .setText(action.text)
                        .setAction(action.actionText) { action.action?.invoke() }
                        .show()
            }
        }
    }

    /**
     * A new list is built on every subscribeToState call, so watchers added by an override are
     * attached afresh each time the activity starts.
     */
    protected open fun createStateReducer(): StateObserverList<GlobalState<VS>> {
        return StateObserverList<GlobalState<VS>>()
                .watchIgnoringState({ it.progressDialog }, this::onProgressDialogStateChanged)
                .watchValue({ it.initializationError }, this::onInitializationErrorChanged)
    }

    /**
     * Visibility flips show or hide the dialog; the text check re-shows a dialog that stays
     * visible with new text, e.g. old visible "Saving" to new visible "Uploading" skips the first
     * block and calls showProgress once with the new title.
     */
    private fun onProgressDialogStateChanged(old: ProgressDialogState?, new: ProgressDialogState?) {
        val oldVisible = old?.isVisible ?: false
        val newVisible = new?.isVisible ?: false
        if (oldVisible != newVisible) {
            if (newVisible) {
                if (new != null) showProgress(new.title, new.message)
            } else {
                hideProgress()
            }
        }

        if ((old?.title != new?.title || old?.message != new?.message) && newVisible) {
            showProgress(new?.title, new?.message)
        }
    }

    /**
     * A non-null error hides the content and shows its message; null restores the content and
     * clears the text.
     */
    private fun onInitializationErrorChanged(error: Throwable?) {
        if (error != null) {
            errorView?.let {
                it.visibility = View.VISIBLE
                it.findViewById<TextView>(R.id.error_message).text = error.message
            }
            contentView?.visibility = View.GONE
        } else {
            errorView?.let {
                it.visibility = View.GONE
                it.findViewById<TextView>(R.id.error_message).text = null
            }
            contentView?.visibility = View.VISIBLE
        }
    }

    open fun subscribeToState() {
        // Removing any previous observer first keeps a repeated call from registering two
        // consumers on the store.
        unsubscribeFromState()

        stateObserver = createStateReducer()
        stateStorage.addConsumer(stateObserver!!)
        // Passing null as the old state makes the watchers compare against nothing, so the view is
        // brought in line with the current state at once.
        stateObserver!!.invoke(null, stateStorage.state)
    }

    open fun unsubscribeFromState() {
        stateObserver?.let { stateStorage.removeConsumer(it) }
    }

}
