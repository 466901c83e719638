/*
 * Declares the splash actions the presenter reduces and the NavigateNext command the activity's
 * handler executes.
 */
package com.teltedex.app.bronze.component.splash

import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

interface SplashAction {

    class StartInitialize : Action
    data class CompleteInitialize(val success: Boolean = false) : Action

    class NavigateNext : UiEvent.UiCommand

}
