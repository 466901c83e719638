/*
 * Reads the full list of bulk-shipment run sheets from the order list state, or null when there is
 * no sub-state yet.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.bulk_shipment.model.BulkShipmentRunSheet
import com.teltedex.sdk.ui.common.component.state.GlobalState

internal object DeliveryListSelector :
        (GlobalState<OrderListState>) -> List<BulkShipmentRunSheet>? {
    override fun invoke(it: GlobalState<OrderListState>): List<BulkShipmentRunSheet>? {
        return it.subState?.runSheets
    }
}
