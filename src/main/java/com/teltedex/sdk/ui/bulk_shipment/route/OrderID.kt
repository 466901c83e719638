package com.teltedex.sdk.ui.bulk_shipment.route

/**
 * An order is keyed by its order id string.
 */
typealias OrderID = String
