/*
 * Enumerates the user inputs the order list view emits; the presenter maps each one to exactly one
 * action, and the order-related events carry the TaskPair they concern.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair

sealed class OrderListEvent {

    class DismissEvent : OrderListEvent()

    data class ClickOrder(val order: TaskPair) : OrderListEvent()

    data class RequestCancelOrder(val order: TaskPair) : OrderListEvent()

    data class RequestCompleteOrder(val order: TaskPair) : OrderListEvent()

    data class SetSwiping(val isSwiping: Boolean) : OrderListEvent()

    class ReloadEvent : OrderListEvent()
}
