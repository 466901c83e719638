/*
 * Reads the loading flag from the order list state, or null without a sub-state.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.GlobalState

internal object LoadingSelector :
        (GlobalState<OrderListState>) -> Boolean? {
    override fun invoke(it: GlobalState<OrderListState>): Boolean? {
        return it.subState?.loading
    }
}
