/*
 * Action types the profile presenter emits: two navigation commands and a driver update that the
 * reducer applies.
 */
package com.teltedex.sdk.ui.common.component.profile

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

interface ProfileAction {

    class ChangePasswordRequest: UiEvent.UiCommand
    class ChangePhoneNumberRequest: UiEvent.UiCommand

    data class UpdateDriver(val driver: Driver): Action
}
