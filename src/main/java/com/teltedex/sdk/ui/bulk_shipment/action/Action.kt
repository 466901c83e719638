/*
 * Enumerates the actions that can be dispatched as a sealed hierarchy. Each one carries just the
 * ids and inputs it needs, so a when over Action can be exhaustive.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.ResolutionPayload

sealed class Action {
    /**
     * Close and Dismiss are plain classes, so equality is by identity and two separate instances
     * never compare equal.
     */
    class Close : Action()
    class Dismiss : Action()

    data class CallPhone(val number: String?) : Action()
    data class SendSms(val taskId: String, val number: String) : Action()

    /**
     * The checked flag lets one action both set and clear a parcel's mark.
     */
    data class CheckParcelComplete(val parcelId: String, val checked: Boolean) : Action()
    data class CheckParcelCancel(val parcelId: String, val checked: Boolean) : Action()
    data class ClickParcelCancelDetail(val parcelId: String) : Action()
    data class SetParcelCancelCode(
        val parcelId: String,
        val cancelCode: CancelReason,
        val cancelReason: String?
    ) : Action()

    data class Refresh(
        val runSheetId: String,
        val orderId: String
    ) : Action()

    data class CheckRunSheetRemoved(
        val runSheetId: String
    ) : Action()

    data class CompleteOrder(
        val taskId: String,
        val resolution: ResolutionPayload,
        val clientPhoneNumber: String
    ) : Action()

    data class CancelOrder(
        val taskId: String,
        val resolution: ResolutionPayload,
        val clientPhoneNumber: String
    ) : Action()
}
