package com.teltedex.sdk.ui.common.component.sms

import com.teltedex.sdk.core.model.KeyValue

/**
 * Pairs a preset with an optional local override. The remote id identifies the preset in every
 * callback.
 */
data class SmsPresetAction(val remote: KeyValue, val local: KeyValue?) {
    /** The locally modified preset if there is one, otherwise the remote one. */
    val effective = local ?: remote
}
