/*
 * A map fragment whose arguments come from createArguments, using the run sheet id and optional
 * order id given to newInstance.
 */
package com.teltedex.app.bronze.component.map

import com.teltedex.sdk.ui.bulk_shipment.route.BulkShipmentMapFragment

class MapFragment : BulkShipmentMapFragment() {
  companion object {
    fun newInstance(
      runSheetId: String,
      orderId: String?
    ): MapFragment {
      return MapFragment().apply {
        arguments = createArguments(runSheetId, orderId)
      }
    }
  }
}
