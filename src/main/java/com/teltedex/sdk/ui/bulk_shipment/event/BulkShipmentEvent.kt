/*
 * Defines a sealed set of bulk-shipment screen events, so a `when` over them can be exhaustive;
 * most carry an order ID, some a parcel ID, plus a checked or visibility flag.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

sealed class BulkShipmentEvent {
    /**
     * Plain classes, not data classes or objects, so two instances are never equal.
     */
    class InitialState : BulkShipmentEvent()
    class EmptyState : BulkShipmentEvent()
    data class ClickMap(val orderId: String) : BulkShipmentEvent()
    data class ClickCancelDetail(val orderId: String, val parcelId: String) : BulkShipmentEvent()
    data class CheckCancel(val orderId: String, val parcelId: String, val checked: Boolean) : BulkShipmentEvent()
    data class CheckComplete(val orderId: String, val parcelId: String, val checked: Boolean) : BulkShipmentEvent()
    /**
     * Unlike the other events, orderId may be null and no parcel ID is carried.
     */
    data class BulkCheckComplete(val orderId: String?, val checked: Boolean) : BulkShipmentEvent()
    data class SetAddressVisibility(val orderId: String, val isVisible: Boolean) : BulkShipmentEvent()
}
