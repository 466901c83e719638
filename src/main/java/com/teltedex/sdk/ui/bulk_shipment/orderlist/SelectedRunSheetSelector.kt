package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.GlobalState

/**
 * Null both before state exists and when no run sheet is selected.
 */
internal object SelectedRunSheetSelector :
        (GlobalState<OrderListState>) -> RunSheet? {
    override fun invoke(it: GlobalState<OrderListState>): RunSheet? {
        return it.subState?.selectedRunSheet
    }
}
