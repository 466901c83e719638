/*
 * Holds an edge's end point and segment status, building the map LatLng once.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.LatLng2

data class NodeEdge(
  private val end: LatLng2,
  val type: SegmentStatus
) {

  val location = LatLng(end.latitude, end.longitude)
}
