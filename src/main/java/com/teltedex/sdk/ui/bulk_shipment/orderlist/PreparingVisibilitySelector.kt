package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.GlobalState

/**
 * Visibility of the preparing section. Null when the sub-state or section is absent.
 */
internal object PreparingVisibilitySelector :
        (GlobalState<OrderListState>) -> Boolean? {
    override fun invoke(it: GlobalState<OrderListState>): Boolean? {
        return it.subState?.preparingSection?.isVisible
    }
}
