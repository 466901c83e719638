/*
 * Holds the immutable splash state, a single pair of loading and success flags. DEFAULT, LOADING
 * and SUCCESS are the presets the presenter uses. withInitialize builds a new state instead of
 * changing this one, so withInitialize(SUCCESS) yields a state whose initialize.success is true.
 */
package com.teltedex.app.bronze.component.splash

import com.teltedex.sdk.ui.common.component.state.UiState

data class SplashState(val initialize: InitializeState) : UiState {

    data class InitializeState(val isLoading: Boolean = false, val success: Boolean = false) : UiState {

        companion object {
            @JvmField
            val DEFAULT = InitializeState(isLoading = false, success = false)

            @JvmField
            val LOADING = InitializeState(isLoading = true, success = false)

            @JvmField
            val SUCCESS = InitializeState(isLoading = false, success = true)
        }
    }

    fun withInitialize(initialize: InitializeState): SplashState {
        return SplashState(initialize)
    }

}
