/*
 * Models the points of a route as a sealed hierarchy of nodes, each holding a LatLng2 location and
 * a mutable list of NodeEdge lines attached to it. The five subclasses differ in their extra data:
 * a warehouse, a single order, an indexed group of orders with a last flag, or none for completed
 * and pass points. Each one has a toString that also prints its edges, and a hand-written copy,
 * because none of them is a data class.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.LatLng2
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

/**
 * Equality is identity for every node, since neither this class nor any subclass overrides equals.
 */
sealed class RouteNode(
        val location: LatLng2,
        val lines: MutableList<NodeEdge>
) {

    /**
     * Converted once at construction, so it follows location only because copy builds a new node.
     */
    val latLng = LatLng(location.latitude, location.longitude)

    /**
     * When no lines are passed, each node gets its own new empty list.
     */
    class WarehouseNode(

        val warehouse: Warehouse,

        latLng: LatLng2,
        lines: MutableList<NodeEdge> = mutableListOf()

    ) : RouteNode(latLng, lines) {

        override fun toString(): String {
            return "Warehouse($location) -> (${lines.joinToString(", ")})"
        }

        // By default the copy shares this node's lines list instead of duplicating it, so adding
        // an edge through either node changes both.
        fun copy(
                warehouse: Warehouse = this.warehouse,
                latLng: LatLng2 = location,
                lines: MutableList<NodeEdge> = this.lines
        ): WarehouseNode = WarehouseNode(warehouse, latLng, lines)

    }

    class OrderNode(

        val indexedOrder: IndexedTaskPair,

        latLng: LatLng2,
        lines: MutableList<NodeEdge> = mutableListOf()

    ) : RouteNode(latLng, lines) {

        override fun toString(): String {
            return "OrderNode($location, $indexedOrder) -> (${lines.joinToString(", ")})"
        }

        /**
         * As with the warehouse copy, the lines list is shared unless a new one is passed.
         */
        fun copy(
                indexedOrder: IndexedTaskPair = this.indexedOrder,
                latLng: LatLng2 = location,
                lines: MutableList<NodeEdge> = this.lines
        ): OrderNode = OrderNode(indexedOrder, latLng, lines)

    }

    /**
     * Holds several orders at one location under an index; its toString prints only the count of
     * orders.
     */
    class IndexedOrderNode(

        val index: Int,
        val indexedOrders: List<IndexedTaskPair>,
        val last: Boolean,

        latLng: LatLng2,
        lines: MutableList<NodeEdge> = mutableListOf()

    ) : RouteNode(latLng, lines) {

        override fun toString(): String {
            return "IndexedOrderNode($location, $index, ${indexedOrders.size}) -> (${lines.joinToString(", ")})"
        }

        fun copy(
                index: Int = this.index,
                indexedOrders: List<IndexedTaskPair> = this.indexedOrders,
                last: Boolean = this.last,
                latLng: LatLng2 = location,
                lines: MutableList<NodeEdge> = this.lines
        ): IndexedOrderNode = IndexedOrderNode(index, indexedOrders, last, latLng, lines)
    }

    class CompletedNode(

        latLng: LatLng2,
        lines: MutableList<NodeEdge> = mutableListOf()

    ) : RouteNode(latLng, lines) {

        override fun toString(): String {
            return "CompletedNode($location) -> (${lines.joinToString(", ")})"
        }

        fun copy(
                latLng: LatLng2 = location,
                lines: MutableList<NodeEdge> = this.lines
        ): CompletedNode = CompletedNode(latLng, lines)
    }

    class PassNode(

        latLng: LatLng2,
        lines: MutableList<NodeEdge> = mutableListOf()

    ) : RouteNode(latLng, lines) {

        override fun toString(): String {
            return "PassNode($location) -> (${lines.joinToString(", ")})"
        }

        fun copy(
                latLng: LatLng2 = location,
                lines: MutableList<NodeEdge> = this.lines
        ): PassNode = PassNode(latLng, lines)
    }

}
