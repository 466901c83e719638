/*
 * Pairs a parcel with the user's pending choice for it: complete it or cancel it with a reason.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.Parcel2 as Parcel

data class ParcelAction(
    val parcel: Parcel,
    val completed: Boolean,
    val cancelCode: CancelReason?,
    val cancelReason: String?
) {
    /**
     * True once the parcel is completed or has any cancel code; a cancelReason without a code does
     * not count.
     */
    val isDone get() = completed || cancelCode != null
    /**
     * Only parcels awaiting pickup or out for delivery are actionable.
     */
    val isActionable
        get() = parcel.parcelStatus.type == DeliveryStatus.AWAITING_PICKUP ||
            parcel.parcelStatus.type == DeliveryStatus.OUT_FOR_DELIVERY

    companion object
}
