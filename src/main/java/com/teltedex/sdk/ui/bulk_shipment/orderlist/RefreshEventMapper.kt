package com.teltedex.sdk.ui.bulk_shipment.orderlist

import io.reactivex.functions.Function

/**
 * Maps any swipe-refresh emission to a new Refresh event, ignoring the payload.
 */
internal object RefreshEventMapper : Function<Any, OrderListEvent.Refresh> {
    override fun apply(o: Any): OrderListEvent.Refresh {
        return OrderListEvent.Refresh()
    }
}
