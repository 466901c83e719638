package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.GlobalState

/**
 * Null until the sub-state, selected run sheet state and in-progress section all exist.
 */
internal object SwipingStateSelector :
        (GlobalState<OrderListState>) -> Boolean? {
    override fun invoke(it: GlobalState<OrderListState>): Boolean? {
        return it.subState?.deliverySection?.inprogress?.isSwiping
    }
}
