/*
 * Immutable state of the shipment screen for one run sheet id, holding reorder data, the list of
 * orders being processed, a loading flag and an error. withRunSheet rebuilds both the reorder and
 * process parts from a run sheet, and falls back to a default ReorderState when the run sheet is
 * null.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.event.OrderWithParcelActionList
import com.teltedex.sdk.ui.bulk_shipment.event.ProcessState
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderState
import com.teltedex.sdk.ui.common.component.state.UiState

data class ShipmentState(
        val runSheetId: String,
        val reorder: ReorderState = ReorderState(),
        val process: ProcessState = ProcessState(),
        val loading: Boolean = false,
        val error: Throwable? = null): UiState {
    fun withRunSheet(runSheet: RunSheet?): ShipmentState {
        val reorder = runSheet?.let { ReorderState.createReorderState(runSheet, true) } ?:ReorderState()
        // Only in-progress orders whose pickup has not been done yet enter the process list.
        val orders = reorder.inprogressOrders.filter { it.pickupTask.taskStatus.isPreparing() }
                .map { OrderWithParcelActionList.fromOrder(it) }
                .toMutableList()
        // The process state is rebuilt from scratch, so any earlier parcel action progress is
        // lost, while copy keeps the loading flag and the error unchanged.
        return copy(reorder = reorder, process = ProcessState(false, orders))
    }
}
