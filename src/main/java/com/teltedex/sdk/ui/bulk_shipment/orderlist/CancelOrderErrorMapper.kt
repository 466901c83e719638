/*
 * Turns a failed cancel-order request into three signals for the order list. They hide the
 * submitting dialog, reset the swiped row for the order's id, and report the error under the
 * cancel tag.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.UiEvent

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class CancelOrderErrorMapper(
    private val event: OrderListEvent.CancelOrder
) : Function<Throwable, Observable<Signal>> {

    override fun apply(it: Throwable): Observable<Signal> = Observable.just(
        UiEvent.SetSubmitting.HIDDEN,
        OrderListAction.ResetSwipedOrder(event.order.orderId),
        StateError(it, OrderListContract.cancelOrderTag)
    )
}
