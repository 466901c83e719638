/*
 * Sealed set of raw events the profile view emits: two button clicks and a driver refresh.
 */
package com.teltedex.sdk.ui.common.component.profile

import com.teltedex.sdk.core.model.Driver

sealed class ProfileUiAction {

    class PasswordButtonClick : ProfileUiAction()
    class PhoneNumberButtonClick : ProfileUiAction()

    data class UpdateProfile(val driver: Driver) : ProfileUiAction()
}
