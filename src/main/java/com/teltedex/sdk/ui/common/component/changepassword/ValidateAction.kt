/*
 * Inputs the view emits: three ask the presenter to validate one field, and Confirm carries both
 * passwords to submit the change.
 */
package com.teltedex.sdk.ui.common.component.changepassword

sealed class ValidateAction{
    data class ValidateOldPassword(val text: String?) : ValidateAction()
    data class ValidateNewPassword(val oldPassword: String?, val newPassword: String?) : ValidateAction()
    data class ValidateNewPasswordConfirm(val password: String, val confirm: String?) : ValidateAction()
    data class Confirm(val oldPassword: String, val newPassword: String) : ValidateAction()
}
