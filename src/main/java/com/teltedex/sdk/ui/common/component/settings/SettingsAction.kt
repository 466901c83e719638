/*
 * Defines the state-store actions that the settings presenter reduces into SettingsState, one for
 * each push toggle.
 */
package com.teltedex.sdk.ui.common.component.settings

import com.teltedex.sdk.ui.common.component.state.Action

internal interface SettingsAction {
    data class SetPushVibrate(
        val enabled: Boolean
    ) : Action

    data class SetPushSound(
        val enabled: Boolean
    ) : Action
}
