/*
 * Holds the in-progress delivery orders plus a flag recording whether a swipe gesture is active.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.common.component.state.UiState

data class DeliveryInProgressState(
        val orders: List<InprogressOrder> = ArrayList(),
        val isSwiping: Boolean = false
) : UiState
