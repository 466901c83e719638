/*
 * Holds the latest error per password field; the presenter sets enabled true only when all three
 * errors are null.
 */
package com.teltedex.sdk.ui.common.component.changepassword

import com.teltedex.sdk.ui.common.component.state.UiState

data class PasswordChangeState(
    val oldPasswordError: PasswordValidationError? = null,
    val newPasswordError: PasswordValidationError? = null,
    val newPasswordConfirmError: PasswordValidationError? = null,
    val enabled: Boolean = false) : UiState
