/*
 * User events from the contact form: confirming a phone number, or asking to validate the typed
 * value.
 */
package com.teltedex.sdk.ui.common.component.contact

sealed class ContactChangeEvent {
    data class Confirm(val phone: String) : ContactChangeEvent()
    data class ValidatePhoneField(val phone: String?): ContactChangeEvent()
}
