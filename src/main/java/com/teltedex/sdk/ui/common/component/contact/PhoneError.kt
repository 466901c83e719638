/*
 * Reasons a typed phone number fails validation: it is missing entirely, or it fails the digit
 * check.
 */
package com.teltedex.sdk.ui.common.component.contact

enum class PhoneError{
    EMPTY, NOT_ONLY_NUMBER
}
