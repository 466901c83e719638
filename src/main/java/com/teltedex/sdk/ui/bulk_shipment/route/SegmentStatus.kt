/*
 * Segment states, and MapNodeAdapter maps each to a polyline color.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

enum class SegmentStatus {
    INPROGRESS,
    COMPLETED
}
