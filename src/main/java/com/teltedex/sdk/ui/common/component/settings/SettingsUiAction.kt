/*
 * The sealed set of toggle events that the settings view emits. The presenter maps each one to a
 * SettingsAction.
 */
package com.teltedex.sdk.ui.common.component.settings

sealed class SettingsUiAction {
    data class SetPushVibrate(
        val enabled: Boolean
    ) : SettingsUiAction()

    data class SetPushSound(
        val enabled: Boolean
    ) : SettingsUiAction()
}
