/*
 * Pairs each delivery task of a run sheet with the pickup task of the same order, computing the
 * pairs lazily on first access.
 */
package com.teltedex.sdk.ui.bulk_shipment.model

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskType

data class BulkShipmentRunSheet(val runSheet: RunSheet) {
    // True when there are no orders or at least one pickup is still preparing
    val isPreparing by lazy { orders.isEmpty() || orders.any { it.pickupTask.taskStatus.isPreparing() } }

    /**
     * Pairs follow the delivery order in runSheet.tasks, a pickup with no delivery is dropped, and
     * for a repeated pickup orderId the last pickup wins.
     */
    val orders by lazy {
        val pickups = HashMap<String, Task>()
        val deliveries = mutableListOf<Task>()
        runSheet.tasks.forEach {
            if (it.taskType == TaskType.PICKUP) pickups[it.orderId] = it
            else if (it.taskType == TaskType.DELIVERY) deliveries.add(it)
        }
        deliveries.map {
            // With tasks [P(a), D(a), D(b)], this throws for b; isPreparing reads orders, so it
            // throws too.
            val pickup = pickups.get(it.orderId)
                ?: throw IllegalStateException("Delivery task has no pickup task")
            TaskPair(pickup, it)
        }
    }
}
