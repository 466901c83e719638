/*
 * Reduces splash actions into SplashState and maps the view's Initialize events into navigation
 * commands. The initialize flag moves to LOADING on StartInitialize, and to SUCCESS or DEFAULT on
 * CompleteInitialize.
 */
package com.teltedex.app.bronze.component.splash

import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.Signal as UiAction
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable

class SplashPresenter(
    view: SplashContract.View2,
    storage: StateStore<GlobalState<SplashState>>,
    ceh: CommonExceptionHandler,
    actionHandler: ActionDispatcher?
) : BasePresenter<SplashState, SplashContract.View2>(view, storage, ceh, actionHandler), SplashContract.Presenter {

    override fun reduceState(state: SplashState, action: Action): SplashState {
        // Any other action leaves the state untouched. CompleteInitialize with its default success
        // of false resets the flag to DEFAULT.
        return when (action) {
            is SplashAction.StartInitialize -> state.withInitialize(SplashState.InitializeState.LOADING)
            is SplashAction.CompleteInitialize -> state.withInitialize(
                if (action.success) SplashState.InitializeState.SUCCESS else SplashState.InitializeState.DEFAULT
            )
            else -> state
        }
    }

    override fun createInitialActions(): Observable<UiAction> {
        return view.getInitializeAction()
            .switchMap<UiAction> {
                Observable.just(SplashAction.NavigateNext())
            }
    }

}
