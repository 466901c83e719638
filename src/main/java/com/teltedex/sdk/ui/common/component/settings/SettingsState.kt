/*
 * Immutable state for the settings screen, holding the app version and the two push toggles. The
 * presenter replaces it with a copy on each change.
 */
package com.teltedex.sdk.ui.common.component.settings

import com.teltedex.sdk.ui.common.component.state.UiState

data class SettingsState(
    val appVersion: String,
    val pushVibrateEnabled: Boolean,
    val pushSoundEnabled: Boolean
): UiState
