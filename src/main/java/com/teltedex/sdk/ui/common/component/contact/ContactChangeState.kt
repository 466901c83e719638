/*
 * State of the contact form: the current phone error, null when the number is valid, and whether
 * confirming is enabled, which is false by default.
 */
package com.teltedex.sdk.ui.common.component.contact

import com.teltedex.sdk.ui.common.component.state.UiState

data class ContactChangeState(
    val newPhoneError: PhoneError? = null,
    val enabled: Boolean = false
) : UiState
