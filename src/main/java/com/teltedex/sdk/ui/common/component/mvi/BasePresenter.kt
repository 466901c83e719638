/*
 * Base presenter that merges its own initial signals with signals mapped from the view's UI
 * actions into one stream. Each signal is routed by type: commands go to the action dispatcher,
 * state actions to the view, actions to the shared store, and errors to the exception handler.
 * bind registers this presenter's reducer with the store and subscribes once. unbind removes the
 * reducer. reduce applies the global changes first and then hands the sub-state to reduceState.
 */
package com.teltedex.sdk.ui.common.component.mvi

import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.GlobalState.ProgressDialogState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.rx.ValueMatchTransformer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

abstract class BasePresenter<VS : UiState, V : MviContract.MviView>(val view: V, val storage: StateStore<GlobalState<VS>>, val exceptionHandler: CommonExceptionHandler, val actionHandler: ActionDispatcher? = null) : MviContract.MviPresenter {
    /**
     * Starts false. bind sets it to true after subscribing, and unbind sets it back to false only
     * while the view is active. Observers of observeInitialized see each change.
     */
    private val initializeSubject = BehaviorSubject.createDefault<Boolean>(false)
    override val isInitialized: Boolean get() = initializeSubject.value == true

    override val observeInitialized: Observable<Boolean> get() = initializeSubject

    private var disposable: Disposable? = null

    /**
     * Kept as one function instance so that removeReducer in unbind receives the same reference
     * that addReducer received in bind.
     */
    private val reducer: (GlobalState<VS>, Action) -> GlobalState<VS> = { global, action -> reduce(global, action) }

    protected abstract fun createInitialActions(): Observable<Signal>

    override fun bind() {
        // Returns early when the view is inactive or binding already happened, so repeated bind
        // calls neither add the reducer twice nor open a second subscription.
        if (!view.isActive() || initializeSubject.value == true) return
        storage.addReducer(reducer)

        // Each signal passes through the view's loading-state transformer and the view's own bind
        // extension, and is then handled on the view's UI scheduler.
        disposable = Observable.merge(
                createInitialActions(),
                view.globalActions.flatMap(Function(::toGlobalStateActions))
                ).compose(ValueMatchTransformer.create<Signal, Boolean>(view.loadingState, true))
                .compose { with(view) { it.bind() } }
                .observeOn(view.uiScheduler)
                .doOnNext(Consumer<Signal> {
                    when (it) {
                        is UiCommand ->  actionHandler?.handle(it)
                        is StateAction -> view.applyGlobalTransform(it)
                        is Action -> {
                            // If the store throws IllegalStateException, it is reported and the
                            // stream goes on.
                            try {
                                storage.dispatch(it)
                            } catch (e: IllegalStateException) {
                                exceptionHandler.handle(e)
                            }
                        }
                        is StateError -> exceptionHandler.handle(it.throwable, it.tag)
                        else -> {
                            // An unknown signal type throws inside doOnNext. The retry below
                            // reports the error and resubscribes to the merged source.
                            throw IllegalStateException("Invalid action or error $it")
                        }
                    }
                })
                .retry { throwable ->
                    exceptionHandler.handle(throwable)
                    // Returning true retries on every error with no limit, so each reported
                    // failure is followed by a new subscription.
                    true
                }
                .subscribe()
        initializeSubject.onNext(true)
    }

    override fun unbind() {
        storage.removeReducer(reducer)
        if (view.isActive()) {
            // Only an active view clears the flag. Otherwise isInitialized stays true after
            // unbind.
            initializeSubject.onNext(false)
        }
    }

    /**
     * UiAction is sealed with a single subtype, so this when covers every case. SetAddressType
     * becomes the matching UiEvent.
     */
    protected open fun toGlobalStateActions(action: UiAction): Observable<Signal> = when (action) {
        is UiAction.SetAddressType -> Observable.just(UiEvent.SetAddressType(action.type))
    }

    protected open fun reduce(global: GlobalState<VS>, action: Action): GlobalState<VS> {
        // SetSubmitting.HIDDEN gives a hidden dialog, and any other SetSubmitting shows one with
        // its title and message. When the new dialog state equals the current one, the same global
        // is kept. Actions other than these two leave global unchanged.
        var newGlobal = if (action is UiEvent.SetSubmitting) {
            val newDialogState = if (action == UiEvent.SetSubmitting.HIDDEN) ProgressDialogState.HIDDEN else ProgressDialogState.show(action.title, action.message)
            if (global.progressDialog == newDialogState) global else global.copy(progressDialog = newDialogState)
        } else if (action is UiEvent.SetAddressType) global.copy(addressType = action.type)
        else global

        // The sub-state is copied in only when reduceState returns a different instance (an
        // identity check), so returning the same object means no change.
        newGlobal.subState?.let { globalSubState ->
            val newState = reduceState(globalSubState, action)
            if (newState !== globalSubState) newGlobal = newGlobal.copy(subState = newState)
        }
        return newGlobal
    }

    protected abstract fun reduceState(state: VS, action: Action): VS

    protected fun getString(stringRes: Int): String {
        return view.getString(stringRes)
    }

    protected fun getString(stringRes: Int, vararg args: Any): String {
        return view.getString(stringRes, *args)
    }
}
