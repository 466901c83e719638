/*
 * UI state for the delivery section: visibility, chosen tab and each tab's substate.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.DeliveryInProgressState
import com.teltedex.sdk.ui.bulk_shipment.orderlist.item.DeliveryCompletedState
import com.teltedex.sdk.ui.common.component.state.UiState

/**
 * Defaults give a hidden section on the in-progress tab with empty substates.
 */
data class DeliveryState(
    val isVisible: Boolean = false,
    val selectedTab: Tab = Tab.INPROGRESS,
    val inprogress: DeliveryInProgressState = DeliveryInProgressState(),
    val completed: DeliveryCompletedState = DeliveryCompletedState()
        ) : UiState
