/*
 * Reads the in-progress delivery orders from the order list state, returning null when the
 * sub-state, the delivery section or its in-progress part is missing.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressOrder
import com.teltedex.sdk.ui.common.component.state.GlobalState

internal object DeliveryItemsSelector :
        (GlobalState<OrderListState>) -> List<InprogressOrder>? {
    override fun invoke(it: GlobalState<OrderListState>): List<InprogressOrder>? {
        return it.subState?.deliverySection?.inprogress?.orders
    }
}
