/*
 * Lists the messages of the SMS screen. The Action types carry edits to its state: send date,
 * reserved flag, attachment path and preset values. The UiCommand types ask the view to pick a
 * preset, show a how-to image, or go on to sending a given Sms.
 */
package com.teltedex.sdk.ui.common.component.sms

import com.teltedex.sdk.core.model.Sms
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent
import java.util.Date

interface SmsAction {
	data class SetSendDate(val date: Date): Action
	data class SetReservedSms(val enabled: Boolean): Action
	data class SetAttachmentPath(val path: String?): Action
	data class SetUserPreset(val id: String, val value: String): Action
	class ClearUserPreset(val id: String): Action

	class SelectUserPreset(val id: String): UiEvent.UiCommand
	class ShowHowto(val howto: ImageSource): UiEvent.UiCommand
	data class NavigateSmsSendAndFinish(val sms: Sms, val immediate: Boolean): UiEvent.NoOpCommand()
}
