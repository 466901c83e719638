/*
 * Turns the profile view's UI actions into state actions and reduces them into ProfileState.
 * Button clicks become navigation commands, which the reducer passes through without changing
 * state. UpdateProfile becomes UpdateDriver, which replaces the driver. Storage, error handling
 * and the dispatcher are passed straight to BasePresenter.
 */
package com.teltedex.sdk.ui.common.component.profile

import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal as StateActionOrError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable

class ProfilePresenter(
    view: ProfileContract.ProfileView,
    storage: StateStore<GlobalState<ProfileState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<ProfileState, ProfileContract.ProfileView>(view, storage, exceptionHandler, actionDispatcher),
    ProfileContract.ProfilePresenterContract {

    /**
     * The view's action stream is the only source of initial actions. Each UI action maps one to
     * one, so nothing is filtered or dropped here.
     */
    override fun createInitialActions(): Observable<StateActionOrError> {
        return view.actions
            .map(this::convertToStateAction)
    }

    // convert from ProfileUiAction to ProfileAction
    private fun convertToStateAction(action: ProfileUiAction): StateActionOrError = when (action) {
        is ProfileUiAction.UpdateProfile -> ProfileAction.UpdateDriver(action.driver)
        is ProfileUiAction.PhoneNumberButtonClick -> ProfileAction.ChangePhoneNumberRequest()
        is ProfileUiAction.PasswordButtonClick -> ProfileAction.ChangePasswordRequest()
    }

    // reducer
    override fun reduceState(global: ProfileState, action: Action): ProfileState {
        // Only UpdateDriver changes state. Any other action, including the two navigation
        // commands, returns the incoming state instance unchanged.
        return when (action) {
            is ProfileAction.UpdateDriver -> global.withDriver(action.driver)
            else -> global
        }
    }
}
