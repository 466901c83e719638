/*
 * Kind of a route edge; NodeEdge keeps it and compares it in equals.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

enum class EdgeType {
    INPROGRESS,
    COMPLETED
}
