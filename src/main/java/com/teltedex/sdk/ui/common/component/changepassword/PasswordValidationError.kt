/*
 * Reasons a field fails; null in place of a value means the field passed.
 */
package com.teltedex.sdk.ui.common.component.changepassword

enum class PasswordValidationError{
    EMPTY,
    LENGTH_TOO_SHORT,
    NOT_ALLOWED_CHARACTERS,
    ALPHABET_NUMBER_MUST_MIXED,
    REPEATED_CHARACTERS,
    OLD_NOT_MATCHED,
    BOTH_NEWS_NOT_MATCHING,
    NEW_IS_SAME_OLD
}
