/*
 * Passes each dispatched indexed pair unchanged to the listener's onOrderTapped.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

class EventForwarder(private val listener: OrderSelectorListener) {
    fun dispatch(indexedTaskPair: IndexedTaskPair) {
        listener.onOrderTapped(indexedTaskPair)
    }
}
