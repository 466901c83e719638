/*
 * Events the completed-orders view emits when an order is tapped.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

sealed class CompletedAction {
    data class ClickOrder(val order: TaskPair) : CompletedAction()
}
