package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.common.component.state.Action

interface DeliveryInprogressAction {

    /**
     * OrderListPresenterImpl copies this flag into DeliveryInProgressState.isSwiping.
     */
    data class SetSwiping(val isSwiping: Boolean) : Action
}
