/*
 * Models the points drawn on the reorder route map. Each node is a location plus a list of
 * outgoing edges, and comes in one of two variants: a warehouse or a group of orders. Both
 * variants are data classes, so equality compares their constructor values, including the edge
 * lists by value. NodeDiffCallback relies on that equality.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.LatLng2
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

sealed class Node(
    val location: LatLng2,
    val edges: List<NodeEdge>
) {
    /**
     * Converted once at construction for map drawing; it is outside the data-class equality.
     */
    val position = LatLng(location.latitude, location.longitude)

    data class WarehouseNode(val warehouse: Warehouse,
                             val latLng: LatLng2,
                             val lines: List<NodeEdge> = arrayListOf()
    ) : Node(latLng, lines) {
        override fun toString(): String {
            return "Warehouse($latLng) -> (${lines.joinToString(", ")})"
        }
    }

    /**
     * The index is zero-based and is shown as index + 1 on the map pin; more than one entry in
     * indexedOrders switches the pin to an overlapped style.
     */
    data class IndexedOrderNode(val index: Int,
                                val indexedOrders: List<IndexedTaskPair>,
                                val selected: Boolean,
                                val latLng: LatLng2,
                                val lines: List<NodeEdge> = arrayListOf()
    ) : Node(latLng, lines) {
        override fun toString(): String {
            return "IndexedOrderNode($latLng, $index, ${indexedOrders.size}) -> (${lines.joinToString(", ")})"
        }
    }

}
