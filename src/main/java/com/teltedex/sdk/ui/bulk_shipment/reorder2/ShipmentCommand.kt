/*
 * A closed set of shipment commands, so a when over them can be exhaustive; the data subclasses
 * carry the run sheet id or the order and parcel ids they act on.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import com.teltedex.sdk.core.model.CancelReason

sealed class ShipmentCommand {
    class Retry: ShipmentCommand()
    class Reset: ShipmentCommand()
    class Clear: ShipmentCommand()
    data class SetCancelCode(val orderId: String, val parcelId: String, val cancelCode: CancelReason, val cancelReason: String?): ShipmentCommand()
    data class LoadRunSheet(val runSheetId: String): ShipmentCommand()
    data class CheckRunSheetRemoved(val runSheetId: String): ShipmentCommand()
}
