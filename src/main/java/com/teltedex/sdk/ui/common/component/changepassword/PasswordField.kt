/*
 * Identifies which input a SetFieldError targets and which state field it updates.
 */
package com.teltedex.sdk.ui.common.component.changepassword

enum class PasswordField {
    OLD_PASSWORD,
    NEW_PASSWORD,
    NEW_PASSWORD_CONFIRM
}
