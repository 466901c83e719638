/*
 * Turns a finished order-completion response into two signals, in order: hide the submitting
 * indicator, then an Init action that resets the bulk-shipment screen. The order list itself is
 * ignored.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.ui.bulk_shipment.reorder2.ShipmentAction as BulkShipmentAction
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.UiEvent
import io.reactivex.Observable
import io.reactivex.functions.Function

internal object CompletionMapper : Function<List<Order>, Observable<Signal>> {

    override fun apply(orders: List<Order>): Observable<Signal> = Observable.just(
        UiEvent.SetSubmitting.HIDDEN,
        BulkShipmentAction.Init()
    )
}
