/*
 * Reducer inputs: SetFieldError stores one field's validation result and SetEnable sets the submit
 * flag; Reset is emitted after a successful update.
 */
package com.teltedex.sdk.ui.common.component.changepassword

import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

interface PasswordChangeAction{
    data class SetFieldError(val tag: PasswordField, val error:PasswordValidationError?) : Action
    data class SetEnable(val enable: Boolean = false) : Action
    class Reset : UiEvent.NoOpCommand()
}
