/*
 * Holds the screen state for a list of run sheets and rebuilds its preparing and delivery sections
 * whenever run sheets arrive or the selection changes. withRunSheets wraps incoming run sheets and
 * always finishes by calling selectRunSheet. selectRunSheet picks one run sheet and derives either
 * a preparing summary or the in-progress and completed order lists. Any exception while deriving
 * sections is routed through withError. Rebuilt list items keep the isNew flag of earlier items
 * that have the same order id.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.BulkShipmentRunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery.Tab
import com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery.DeliveryState
import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressOrder
import com.teltedex.sdk.ui.bulk_shipment.orderlist.item.CompletedOrder
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingState
import com.teltedex.sdk.ui.common.component.state.UiState

data class OrderListState(
    val loading: Boolean = false,
    val error: Throwable? = null,
    val runSheets: MutableList<BulkShipmentRunSheet> = mutableListOf(),
    val selectedRunSheet: RunSheet? = null,
    val preparingSection: PreparingState = PreparingState(),
    val deliverySection: DeliveryState = DeliveryState()
) : UiState {

    /**
     * Stops loading and resets both sections to their defaults. runSheets and selectedRunSheet are
     * left as they are.
     */
    fun withError(error: Throwable): OrderListState {
        return copy(
            loading = false,
            error = error,
            preparingSection = PreparingState(),
            deliverySection = DeliveryState()
        )
    }

    fun withRunSheets(runSheets: List<RunSheet>, selectRunSheetId: String?): OrderListState {
        // Earlier wrappers are looked up by run sheet id. If ids repeat, associateBy keeps the
        // last one.
        val prevRunSheetsById = this.runSheets.associateBy { it.runSheet.runSheetId }
        var shouldUpdate = false
        val newRunSheets = runSheets.map { rs ->
            var brs = prevRunSheetsById[rs.runSheetId]
            if (brs != null) {
                // 動作したあとと変わってるものはレンダリング
                if (brs.runSheet != rs) {
                    // A wrapper is rebuilt only when its run sheet is no longer equal to the
                    // stored one, so unchanged run sheets keep their existing wrapper objects.
                    brs = BulkShipmentRunSheet(rs)
                    shouldUpdate = true
                }
            } else {
                brs = BulkShipmentRunSheet(rs)
                shouldUpdate = true
            }
            brs
        }.toMutableList()
        // The size check catches removals. For example, three run sheets before and two unchanged
        // ones now leaves shouldUpdate false, yet the list must still be replaced. Selection runs
        // in both cases.
        return (if (shouldUpdate || this.runSheets.size != newRunSheets.size) {
            copy(
                error = null,
                runSheets = newRunSheets
            )
        } else this).selectRunSheet(selectRunSheetId)
    }

    /**
     * Sorts by completedAt, newest first, with null completedAt placed last. For example, 10:05
     * comes before 09:30, and two nulls compare as equal.
     */
    private object DateComparator : Comparator<TaskPair> {
        override fun compare(c1: TaskPair, c2: TaskPair): Int {
            var result = 0
            val x = c1.deliveryTask.completedAt
            val y = c2.deliveryTask.completedAt
            if (x != null || y != null) {
                result = when {
                    x == null -> 1
                    y == null -> -1
                    else -> {
                        if (x == y) 0
                        else if (x.after(y)) -1
                        else 1
                    }
                }
            }
            return result
        }
    }

    /**
     * Renew items state depending selected run sheet
     */
    fun selectRunSheet(selectedRunSheetId: String?): OrderListState {
        // The selection is the requested id if given. Otherwise it is the first run sheet with any
        // done task. If nothing matches, including an unknown id, it is the first run sheet, or
        // null when the list is empty.
        val selectedRunSheet0 = runSheets.run {
            if (selectedRunSheetId != null) firstOrNull { it.runSheet.runSheetId == selectedRunSheetId }
            else firstOrNull { rs ->
                rs.runSheet.tasks.map { it.taskStatus }.any { it.isDone }
            }
        } ?: runSheets.firstOrNull()
        try {
            val (preparingSection, deliverySection) =
                if (selectedRunSheet0 != null && selectedRunSheet0.orders.isNotEmpty()) {
                    // A preparing run sheet shows only the summary, and the delivery section is
                    // reset to its default.
                    if (selectedRunSheet0.isPreparing) {
                        // Only orders whose pickup task is still to do are counted. Their item count
                        // includes only parcels still AWAITING_PICKUP.
                        val orders = selectedRunSheet0.orders
                            .filter { it.pickupTask.taskStatus.isPreparing }
                        val preparingSection = PreparingState(
                            isVisible = true,
                            sheetName = selectedRunSheet0.runSheet.scheduleName,
                            warehouseName = selectedRunSheet0.runSheet.warehouse.name,
                            orderCount = orders.size,
                            parcelCount = orders.flatMap { it.pickupTask.parcels }
                                .filter { it.parcelStatus.type == DeliveryStatus.AWAITING_PICKUP }.size,
                            departureTime = selectedRunSheet0.runSheet.departureTime
                        )
                        val deliverySection = DeliveryState()
                        preparingSection to deliverySection
                    } else {
                        val preparingOrders = ArrayList<TaskPair>()
                        val deliveryOrders = ArrayList<TaskPair>()
                        for (order in selectedRunSheet0.orders) {
                            // Orders whose delivery task is done go to the completed list. All
                            // others go to the in-progress list.
                            if (order.deliveryTask.taskStatus.isDone) {
                                deliveryOrders.add(order)
                                continue
                            }
                            preparingOrders.add(order)
                        }
                        deliveryOrders.sortWith(DateComparator)
                        // The current tab is kept when the requested id equals the previously
                        // selected id, which includes both being null. Otherwise the view switches
                        // back to INPROGRESS.
                        val selectedTab =
                            if (this.selectedRunSheet?.runSheetId == selectedRunSheetId) this.deliverySection.selectedTab
                            else Tab.INPROGRESS

                        // Copying the existing delivery section keeps its other fields. The old
                        // item lists are passed in so their isNew flags carry over.
                        PreparingState() to this.deliverySection.copy(
                            isVisible = true,
                            selectedTab = selectedTab,
                            inprogress = this.deliverySection.inprogress.copy(
                                orders = buildPreparingItems(
                                    this.deliverySection.inprogress.orders,
                                    preparingOrders
                                )
                            ),
                            completed = this.deliverySection.completed.copy(
                                orders = buildDeliveryItems(
                                    this.deliverySection.completed.orders,
                                    deliveryOrders
                                ).toMutableList()
                            )
                        )
                    }
                } else {
                    // A missing run sheet, or one without orders, shows a visible but empty
                    // preparing section.
                    PreparingState(isVisible = true) to DeliveryState()
                }
            return this.copy(
                error = null,
                selectedRunSheet = selectedRunSheet0?.runSheet,
                preparingSection = preparingSection,
                deliverySection = deliverySection
            )
        } catch (e: Throwable) {
            // The chosen run sheet is still recorded before withError clears both sections.
            return copy(
                selectedRunSheet = selectedRunSheet0?.runSheet
            ).withError(e)
        }
    }

    private companion object {
        /**
         * Each item's index is its position in source2. isNew is true only for orders that were
         * flagged new before. For example, if order A was new and now sits at position 2, it
         * becomes index 2 with isNew true, while orders not seen before get false.
         */
        private fun buildPreparingItems(
            orders: List<InprogressOrder>,
            source2: List<TaskPair>
        ): List<InprogressOrder> {
            val newOrders = orders
                .filter { it.isNew }
                .map { it.order.orderId }
                .toSet()
            return source2.mapIndexed { index, order ->
                InprogressOrder(
                    index = index,
                    order = order,
                    isNew = order.orderId in newOrders
                )
            }
        }

        /**
         * Same carry-over of isNew as the in-progress list, but without an index. Items keep the
         * newest-first order that DateComparator produced.
         */
        private fun buildDeliveryItems(
            orders: List<CompletedOrder>,
            source2: List<TaskPair>
        ): List<CompletedOrder> {
            val newOrders = orders
                .filter { it.isNew }
                .map { it.order.orderId }
                .toSet()
            return source2.map { order ->
                CompletedOrder(
                    order = order,
                    isNew = order.orderId in newOrders
                )
            }
        }

    }
}
