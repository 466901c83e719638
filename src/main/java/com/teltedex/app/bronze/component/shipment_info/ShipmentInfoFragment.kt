/*
 * Shows the bulk shipment list for one run sheet; newInstance sets its arguments through the
 * parent's createArguments helper.
 */
package com.teltedex.app.bronze.component.shipment_info

import com.teltedex.sdk.ui.bulk_shipment.list.BulkShipmentListFragment

class ShipmentInfoFragment : BulkShipmentListFragment() {

    companion object {
        fun newInstance(runSheetId: String): ShipmentInfoFragment =
                ShipmentInfoFragment().also {
                    it.arguments = BulkShipmentListFragment.createArguments(runSheetId)
                }
    }
}
