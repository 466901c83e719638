/*
 * A bulk shipment fragment from BulkShipmentFragment. newInstance passes the run sheet id through
 * the parent's createArguments into the fragment's arguments.
 */
package com.teltedex.app.bronze.component.shipment

import com.teltedex.sdk.ui.bulk_shipment.reorder2.BulkShipmentFragment

class ShipmentFragment : BulkShipmentFragment() {
    companion object {
        fun newInstance(runSheetId: String): ShipmentFragment {
            return ShipmentFragment().apply {
                arguments = BulkShipmentFragment.createArguments(runSheetId)
            }
        }
    }
}
