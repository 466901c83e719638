/*
 * Runs a one-way state loop for a fragment: onCreate builds a StateStore around a GlobalState that
 * wraps the subclass view state, then creates the presenter on that store. The presenter is bound
 * on resume and unbound on destroy. UI actions go out through the globalActions subject, fed by
 * subclasses and by the AppSession address type callback. State comes back through an observer
 * list attached from onActivityCreated to onDestroyView, which drives the progress dialog and
 * swaps the content view for the error view when initialization failed.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.trello.rxlifecycle2.android.FragmentEvent
import com.teltedex.sdk.core.IntCallback
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.VroongSnackbar
import com.teltedex.sdk.ui.common.component.base.BaseFragment
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

abstract class MviFragment<VS : UiState, I : MviContract.MviPresenter> : BaseFragment(), IntCallback, MviContract.MviView {

    /**
     * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var stateStorage: StateStore<GlobalState<VS>>
    /**
     * Null until onCreate creates it, and only this class can assign it.
     */
    protected var presenter2: I? = null
        private set
    /**
     * Keeps the registered observer list so unsubscribeState removes the same instance that was
     * added.
     */
    private var stateSubscription: StateObserverList<GlobalState<VS>>? = null
    override val uiScheduler: Scheduler = AndroidSchedulers.mainThread()

    protected abstract fun createPresenter(
        stateStorage: StateStore<GlobalState<VS>>,
        exceptionHandler: CommonExceptionHandler,
        viewModelProvider: ActionDispatcher?): I

    protected abstract fun createViewState(savedInstanceState: Bundle?): VS

    protected var viewModelProvider: ActionDispatcher? = null
        private set

    /**
     * A PublishSubject does not replay, so an action dispatched before the presenter subscribes to
     * globalActions is lost.
     */
    private val globalActionSubject: PublishSubject<UiAction> = PublishSubject.create()
    override val globalActions: Observable<UiAction> = globalActionSubject
    /**
     * Maps each lifecycle event to true for RESUME and false for any other event, so it reads true
     * only from resume until the next event, such as PAUSE.
     */
    override val loadingState: Observable<Boolean>
        get() = lifecycle().map { event -> event == FragmentEvent.RESUME }

    /**
     * If building the subclass view state throws, the error is stored in initializationError
     * instead of crashing onCreate, and onInitializationErrorChanged shows it once state is
     * subscribed.
     */
    protected open fun createInitialState(savedInstanceState: Bundle?): GlobalState<VS> {
        return try {
            GlobalState(addressType = AppSession.addressTypes,
                    subState = createViewState(savedInstanceState))
        } catch (error: Throwable) {
            error.printStackTrace()
            GlobalState(initializationError = error)
        }
    }

    protected open fun createViewModelProvider(): ActionDispatcher = FragmentActionHandler(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The store and the dispatcher must exist before createPresenter, because both are passed
        // into it.
        stateStorage = StateStore(createInitialState(savedInstanceState))
        viewModelProvider = createViewModelProvider()
        presenter2 = createPresenter(stateStorage, exceptionHandler, viewModelProvider)
    }

    override fun onResume() {
        super.onResume()
        presenter2?.let {
            // The isInitialized check stops repeated resumes from binding the presenter again.
            if (!it.isInitialized) it.bind()
        }
        AppSession.addProgressListener(this)
        val addressTypes = AppSession.addressTypes
        // The callback is unregistered while paused, so an address type change in that window is
        // caught here and sent as an action.
        if (stateStorage.state.addressType != addressTypes) {
            dispatchAction(UiAction.SetAddressType(addressTypes))
        }
    }

    override fun onPause() {
        AppSession.removeProgressListener(this)
        super.onPause()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Subscribing here ties state rendering to the view's lifetime, and onDestroyView detaches
        // it.
        subscribeState()
    }

    override fun onDestroyView() {
        unsubscribeState()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unbinding happens only in onDestroy, so the presenter stays bound while the view is
        // recreated.
        presenter2?.unbind()
        super.onDestroy()
    }

    protected fun dispatchAction(action: UiAction) {
        globalActionSubject.onNext(action)
    }

    /**
     * AppSession progress callback; the reported int is forwarded as the new address type.
     */
    override fun onProgress(i: Int) {
        dispatchAction(UiAction.SetAddressType(i))
    }

    override fun <T> applyGlobalTransform(observable: Observable<T>): Observable<T> {
        return super.applyGlobalTransform(observable)
    }

    override fun <T> Observable<T>.bind(): Observable<T> = applyGlobalTransform(this)

    override fun applyGlobalTransform(action: StateAction) {
        // A Toast with no time uses LENGTH_SHORT.
        if (action is UiEvent.Toast) {
            UiHelper.makeToast(requireContext(), action.text, action.time ?: Toast.LENGTH_SHORT).show()
        } else if (action is UiEvent.Snackbar) {
            // With no view, for example after onDestroyView, the snackbar is dropped.
            view?.let { view ->
                // -1 is the short snackbar duration
                VroongSnackbar.make(view, action.time ?: -1)
                        .setText(action.text)
                        .setAction(action.actionText) { action.action?.invoke() }
                        .show()
            }
        }
    }

    protected open fun createStateSubscriber(): StateObserverList<GlobalState<VS>> {
        return StateObserverList<GlobalState<VS>>()
                .watchIgnoringState({ it.progressDialog }, ::onProgressDialogStateChanged)
                .watchValue({ it.initializationError }, ::onInitializationErrorChanged)
    }

    open fun subscribeState() {
        // Removing the previous list first keeps repeated calls from leaving two observer lists on
        // the store.
        unsubscribeState()
        stateSubscription = createStateSubscriber().also {
            stateStorage.addConsumer(it)
            // deliver the current state right away
            it.invoke(null, stateStorage.state)
        }
    }

    open fun unsubscribeState() {
        stateSubscription?.let {
            stateStorage.removeConsumer(it)
        }
    }

    private fun onProgressDialogStateChanged(old: GlobalState.ProgressDialogState?, new: GlobalState.ProgressDialogState?) {
        // A null dialog state counts as hidden.
        val oldVisible = old?.isVisible == true
        val newVisible = new?.isVisible == true
        if (oldVisible != newVisible) {
            if (newVisible) {
                new?.let {
                    showProgress(it.title, it.message)
                }
            } else {
                hideProgress()
            }
        }
        // Example: old is visible with title A and new is visible with title B. Visibility is
        // unchanged, so this block shows the dialog again with B. A text change while the dialog
        // is hidden is ignored.
        if (old?.title != new?.title || old?.message != new?.message) {
            if (newVisible) {
                showProgress(new?.title, new?.message)
            }
        }
    }

    private fun onInitializationErrorChanged(error: Throwable?) {
        // A non-null error shows the error view and hides the content view. The run branch below
        // reverses this when the error is null.
        error?.let { e ->
            errorView?.let { errorView ->
                errorView.visibility = View.VISIBLE
                val errorText = errorView.findViewById(R.id.error_message) as TextView
                errorText.text = when (e) {
                    is VroongTmsException -> e.message.let { message ->
                        if (message.isNullOrEmpty()) {
                            // A VroongTmsException with a null or empty message falls back to the
                            // display text for its error type.
                            DisplayTexts.errorMessage(errorView.context, e.error.type)
                        } else {
                            message
                        }
                    }
                    else -> "Error occurred ${e.message}"
                }
            }
            contentView?.visibility = View.GONE
        } ?: run {
            errorView?.let { errorView ->
                errorView.visibility = View.GONE
                (errorView.findViewById(R.id.error_message) as TextView).text = null
            }
            contentView?.visibility = View.VISIBLE
        }
    }

}
