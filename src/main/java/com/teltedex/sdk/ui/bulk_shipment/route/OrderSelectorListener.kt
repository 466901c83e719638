package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

/**
 * Told which order was tapped in the order selector.
 */
interface OrderSelectorListener {
    fun onOrderTapped(indexedTaskPair: IndexedTaskPair)
}
