/*
 * Defines the closed set of actions the SMS component handles, so a `when` over Action can cover
 * every case: sending a message, attachments, send date, reserved mode and user presets.
 */
package com.teltedex.sdk.ui.common.component.sms

import java.util.Date

sealed class Action {
    data class Send(val phoneNumber: String, val taskId: String, val content: String, val sendDate: Date?, val attachmentPath: String?): Action()
    data class ClickAttachmentSelect(val howto: ImageSource): Action()
    data class ClickModifyPreset(val id: String): Action()
    data class ResetUserPreset(val id: String): Action()
    data class SetUserPreset(val id: String, val value: String): Action()
    data class SetAttachmentPath(val path: String?): Action()
    data class SetSendDate(val date: Date): Action()
    data class SetReservedSms(val enabled: Boolean): Action()
}
