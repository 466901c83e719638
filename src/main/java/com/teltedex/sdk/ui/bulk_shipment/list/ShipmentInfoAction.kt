package com.teltedex.sdk.ui.bulk_shipment.list

/**
 * Reset is a plain class, not a data class, so no two Reset instances are equal.
 */
sealed class ShipmentInfoAction {
    /**
     * Load run sheet data with run sheet ID.
     */
    data class LoadRunSheet(val runSheetId: String) : ShipmentInfoAction()

    /**
     * Check whether a run sheet has been removed.
     */
    data class CheckRunSheetRemoved(val runSheetId: String) : ShipmentInfoAction()

    /**
     * Set address of a delivery to be visible or not.
     */
    data class SetAddressVisibility(val orderId: String, val isVisible: Boolean) : ShipmentInfoAction()

    /**
     * Reset to an initial state.
     */
    class Reset : ShipmentInfoAction()
}
