/*
 * A directed edge from its owning node to end, tagged with a type; equality uses end and type so
 * node equality can compare edge lists.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.LatLng2

class NodeEdge(
    val end: LatLng2,
    val type: EdgeType
) {
    /**
     * Derived from end at construction; it is not part of equals or hashCode.
     */
    val position = LatLng(end.latitude, end.longitude)

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is NodeEdge) {
            false
        } else {
            end == other.end && type == other.type
        }
    }

    override fun hashCode(): Int {
        // Combines the fields with multiplier 31 so that equal end and type give equal hashes,
        // matching equals.
        var result = end.hashCode()
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString(): String {
        return "NodeEdge(end=$end, type=$type)"
    }
}
