/*
 * Maps any emitted value, such as a button click, to a fresh OrderListEvent.ChangeRunSheet and
 * ignores its input.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import io.reactivex.functions.Function

internal object ChangeRunSheetEventMapper : Function<Any, OrderListEvent.ChangeRunSheet> {
    override fun apply(o: Any): OrderListEvent.ChangeRunSheet {
        return OrderListEvent.ChangeRunSheet()
    }
}
