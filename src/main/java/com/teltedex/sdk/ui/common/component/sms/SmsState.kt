/*
 * Holds the SMS screen state as an immutable value, and each helper returns a changed copy. Preset
 * actions pair each remote KeyValue with an optional local value that has the same key. The remote
 * list decides which presets exist and in what order.
 */
package com.teltedex.sdk.ui.common.component.sms

import com.teltedex.sdk.core.model.KeyValue
import com.teltedex.sdk.ui.common.component.state.UiState
import java.util.Date

data class SmsState constructor(
		val sendDate: Date,
		val reservedSmsEnabled: Boolean = false,
		val presetActions: List<SmsPresetAction> = mutableListOf(),
		val attachmentPath: String? = null,
		val phoneNumber: String,
		val taskId: String
) : UiState {
	fun mergeActions(remote: List<KeyValue>, local: List<KeyValue>): SmsState {
		return copy(
				presetActions = remote.map { r ->
					SmsPresetAction(
							remote = r,
							local = local.firstOrNull { r.key == it.key }
					)
				}
		)
	}

	fun withoutPreset(id: String): SmsState {
		return copy(presetActions = presetActions.map {
			// Matches on the local key, so presets with no local value are never changed.
			when (it.local?.key) {
				id -> SmsPresetAction(
						remote = it.remote,
						local = null
				)
				else -> it
			}
		})
	}

	fun withPresetValue(id: String, value: String): SmsState {
		// The new value goes through mergeActions again, so an id missing from remote is dropped.
		return mergeActions(
				remote = presetActions.map { it.remote },
				local = presetActions.mapNotNull { it.local }
						.toMutableList()
						.let {
							var hasItem = false
							// Replaces the first entry with this key in place, or else appends a
							// new one.
							for ((i, v) in it.withIndex()) {
								if (v.key == id) {
									it[i] = KeyValue(
											id,
											value
									)
									hasItem = true
									break
								}
							}
							if (!hasItem) {
								it.add(KeyValue(
										id,
										value
								))
							}
							it
						}
		
		)
	}
}
