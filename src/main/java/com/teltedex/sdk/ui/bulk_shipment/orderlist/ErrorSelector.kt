/*
 * Reads the current error from the order list state, or null without a sub-state.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.GlobalState

internal object ErrorSelector :
        (GlobalState<OrderListState>) -> Throwable? {
    override fun invoke(it: GlobalState<OrderListState>): Throwable? {
        return it.subState?.error
    }
}
