/*
 * Reads whether the delivery section should be shown, yielding null when the sub-state or delivery
 * section is absent.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.GlobalState

internal object DeliveryVisibilitySelector :
        (GlobalState<OrderListState>) -> Boolean? {
    override fun invoke(it: GlobalState<OrderListState>): Boolean? {
        return it.subState?.deliverySection?.isVisible
    }
}
