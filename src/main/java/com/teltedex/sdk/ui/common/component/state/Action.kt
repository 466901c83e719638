package com.teltedex.sdk.ui.common.component.state

/**
 * Record intended to change [UiState]
 */
interface Action : Signal
