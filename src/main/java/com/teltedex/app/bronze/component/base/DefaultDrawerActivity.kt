/*
 * Fixes DrawerActivity's type pair to plain UiState and MviPresenter and supplies both creation
 * hooks, so subclasses need not implement createInitialState or createPresenter themselves.
 */
package com.teltedex.app.bronze.component.base

import android.os.Bundle
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract.MviPresenter
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler

/**
 * Base for drawer screens without screen-specific state: the state is always UiState.empty and
 * no presenter is created.
 */
abstract class DefaultDrawerActivity : DrawerActivity<UiState, MviPresenter>() {

    /**
     * savedState is not read, so nothing screen-specific is restored after the activity is
     * recreated.
     */
    override fun createInitialState(savedState: Bundle?): UiState {
        return UiState.empty
    }

    override fun createPresenter(storage: StateStore<GlobalState<UiState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): MviPresenter? {
        return null
    }
}
