/*
 * Immutable state for the bulk shipment list; withRunSheet splits a run sheet's tasks by type and
 * returns a copy holding one pickup and delivery pair per delivery task.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.component.state.UiState

data class ShipmentInfoState(
    val runSheetId: String,
    val loading: Boolean = false,
    val runSheet: RunSheet? = null,
    val error: Throwable? = null,
    val results: List<OrderWithActionResult> = mutableListOf(),
) : UiState {

    fun withRunSheet(runSheet: RunSheet?): ShipmentInfoState {
        // A null run sheet also empties results, so no pairs from an earlier sheet remain.
        if (runSheet == null) return copy(runSheet = null, results = mutableListOf())

        // Pickup tasks by order ID, paired below with the delivery task of the same order
        val pickupTaskMap = HashMap<String, Task>()
        val deliveryTasks = mutableListOf<Task>()

        runSheet.tasks.forEach {
            when (it.taskType) {
                // If two pickup tasks share an order ID, the later one replaces the earlier.
                TaskType.PICKUP -> pickupTaskMap[it.orderId] = it
                TaskType.DELIVERY -> deliveryTasks.add(it)
            }
        }
        val results: List<OrderWithActionResult> = deliveryTasks.map {
            // Results keep the delivery tasks' order, and a delivery with no pickup for its order
            // ID makes !! throw a NullPointerException.
            OrderWithActionResult(TaskPair(pickupTask = pickupTaskMap[it.orderId]!!, deliveryTask = it))
        }

        return copy(runSheet = runSheet, results = results)

    }
}
