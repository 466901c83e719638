/*
 * Pairs an order with one action state per pickup parcel and derives whole-order flags from them;
 * fromOrder builds the untouched starting state.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

data class OrderWithParcelActionList(
    val order: TaskPair,
    val parcelActions: List<ParcelAction>,
    val isAddressVisible: Boolean = false
) {
    /**
     * These flags are fixed at construction, so an edited list needs a new copy; all() gives true
     * for an empty list.
     */
    val allHandled: Boolean = parcelActions.all { it.isHandled }
    val allCompleted: Boolean = parcelActions.all { it.completed }
    val allCancelled: Boolean = parcelActions.all { it.cancelCode != null }

    companion object {
        fun fromOrder(order: TaskPair): OrderWithParcelActionList = OrderWithParcelActionList(
            order = order,
            parcelActions = order.pickupTask.parcels.map { ParcelAction.fromParcel(it) }
        )
    }
}
