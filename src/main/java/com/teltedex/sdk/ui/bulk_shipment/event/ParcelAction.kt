/*
 * Holds one parcel's progress in a bulk shipment: completed, cancelled with a code and optional
 * free text, or neither.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Parcel2

data class ParcelAction(
    val parcel: Parcel2,
    val completed: Boolean = false,
    val cancelCode: CancelReason? = null,
    val cancelReason: String? = null
) {
    /**
     * Handled means either completed or cancelled, and it is recomputed on every read.
     */
    val isHandled: Boolean get() = completed || cancelCode != null

    companion object {
        fun fromParcel(parcel: Parcel2): ParcelAction = ParcelAction(
            parcel = parcel
        )
    }
}
