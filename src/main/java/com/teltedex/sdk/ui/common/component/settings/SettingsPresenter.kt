/*
 * Turns the settings view's user actions into state actions and folds them into SettingsState.
 * createInitialActions maps each SettingsUiAction in the view's stream to the SettingsAction of
 * the same name. reduceState, an override of BasePresenter, then produces a copy of the state with
 * the matching toggle changed.
 */
package com.teltedex.sdk.ui.common.component.settings

import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal as StateActionOrError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.settings.SettingsContract.SettingsPresenterContract
import com.teltedex.sdk.ui.common.component.settings.SettingsContract.SettingsView
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable

internal class SettingsPresenter(
    view: SettingsView,
    storage: StateStore<GlobalState<SettingsState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<SettingsState, SettingsView>(
    view,
    storage,
    exceptionHandler,
    actionDispatcher
),
    SettingsPresenterContract {

    /**
     * The mapping is one-to-one, so this stream emits exactly once for each emission of
     * view.actions.
     */
    override fun createInitialActions(): Observable<StateActionOrError> {
        return view.actions.map(this::toStateAction)
    }

    override fun reduceState(
        global: SettingsState,
        action: Action
    ): SettingsState {
        // Any other action returns the same state instance. For example, SetPushSound(false)
        // applied to a state with pushSoundEnabled true yields a copy that differs only in that
        // flag, with appVersion kept.
        return when (action) {
            is SettingsAction.SetPushVibrate ->
                global.copy(pushVibrateEnabled = action.enabled)
            is SettingsAction.SetPushSound ->
                global.copy(pushSoundEnabled = action.enabled)
            else ->
                global
        }
    }

    /**
     * The when must cover every subclass of the sealed SettingsUiAction. Adding a subclass there
     * stops compilation until a branch is added here.
     */
    private fun toStateAction(action: SettingsUiAction): StateActionOrError =
        when (action) {
            is SettingsUiAction.SetPushSound ->
                SettingsAction.SetPushSound(action.enabled)
            is SettingsUiAction.SetPushVibrate ->
                SettingsAction.SetPushVibrate(action.enabled)
        }
}
