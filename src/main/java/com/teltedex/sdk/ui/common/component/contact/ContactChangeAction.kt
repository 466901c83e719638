/*
 * Groups the actions the contact change screen feeds into its state: a reset command, an enable
 * flag and a phone field error.
 */
package com.teltedex.sdk.ui.common.component.contact

import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

internal interface ContactChangeAction {
    class ResetAction : UiEvent.NoOpCommand()
    data class SetEnable(val enable:Boolean = false): Action
    data class SetFieldError(val error: PhoneError?): Action
}
