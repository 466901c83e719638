/*
 * Holds the completed delivery orders; starts with an empty list.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.common.component.state.UiState

data class DeliveryCompletedState(
    val orders: MutableList<CompletedOrder> = ArrayList()
): UiState
