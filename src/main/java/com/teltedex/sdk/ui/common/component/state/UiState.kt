package com.teltedex.sdk.ui.common.component.state

/**
 * Base contract to represent a [UiState] that contains all the state used in the screen.
 */
interface UiState {

    companion object UiStateCompanion{

        /**
         * One shared placeholder with no fields. EmptyState is private, so this is its only
         * instance.
         */
        val empty: UiState = EmptyState()

    }

    private class EmptyState : UiState
}
