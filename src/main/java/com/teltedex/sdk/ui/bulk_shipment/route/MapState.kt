/*
 * Holds the map screen's state for one run sheet and turns the sheet's tasks into an ordered list
 * of route nodes with edges to draw. fromRunSheet pairs each non-pickup task with the pickup of
 * the same order id and groups consecutive deliveries at one location into raw nodes, with the
 * warehouse first. It then builds either the full active route or a route cut off at the filtered
 * order, gives each node one edge to the next node and merges order nodes that share a location.
 * selectOrder marks one node through a lazily built map from order id to node index, so it works
 * on nodes that fromRunSheet has already built. Any failure during the build becomes a state that
 * carries only the run sheet id and the throwable.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.core.model.LatLng2
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.component.state.UiState

// Models
data class MapState(
    val runSheetId: String,
    val runSheet: RunSheet? = null,
    val nodes: List<RouteNode> = arrayListOf(),
    val filterOrderId: String? = null,
    val orderSelector: OrderSelector = OrderSelector(),
    val orderDetail: OrderDetail = OrderDetail(),
    val currLatLng: LatLng? = null,
    val userEverTouchedMap: Boolean = false,
    val loading: Boolean = false,
    val error: Throwable? = null,
) : UiState {

    //////////////////////////////////////////////////////////////////////////////////////////
    // private models
    //////////////////////////////////////////////////////////////////////////////////////////
    private interface RawNode {
        /**
         * Consecutive deliveries are merged into one stop only when this value is equal.
         */
        val latLng: LatLng2
    }

    private data class RawWarehouseNode(
        override val latLng: LatLng2,
        val warehouse: Warehouse,
    ) : RawNode

    /**
     * orders is mutable so that fromRunSheet can keep appending deliveries to the current stop
     * while it walks the run sheet.
     */
    private data class RawOrderNode(
        override val latLng: LatLng2,
        val orders: ArrayList<IndexedTaskPair>,
    ) : RawNode

    data class OrderSelector(
        val isVisible: Boolean = false,
        val node: RouteNode.IndexedOrderNode? = null,
    )

    data class OrderDetail(
        val isVisible: Boolean = false,
        val order: IndexedTaskPair? = null,
    )

    //////////////////////////////////////////////////////////////////////////////////////////
    // orderNodesMap
    //////////////////////////////////////////////////////////////////////////////////////////
    // order id -> index of the node holding that order
    private val orderNodeMap: HashMap<OrderID, Int> by lazy {
        /**
         * The map is built on first access for each instance, and copy() yields a new instance, so
         * it always matches that instance's nodes; if an order id sits in two nodes, the later
         * node index wins.
         */
        val output = hashMapOf<OrderID, Int>()
        nodes.forEachIndexed { nodeIndex, rawNode ->
            if (rawNode is RouteNode.IndexedOrderNode) {
                rawNode.indexedOrders.forEach {
                    output[it.orderId] = nodeIndex
                }
            }
        }

        output
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    fun selectOrder(orderId: OrderID?): MapState {
        // unselect all nodes
        val clearNodes = nodes.map { node ->
            if (node is RouteNode.IndexedOrderNode && node.last) {
                // Every marked node is rebuilt unmarked, with its index reset to its first order's
                // index, so at most one node carries last = true when the call returns.
                RouteNode.IndexedOrderNode(
                    latLng = node.location,
                    indexedOrders = node.indexedOrders,
                    index = node.indexedOrders.first().index,
                    last = false,
                    lines = node.lines,
                )
            } else {
                node
            }
        }.toMutableList()

        // select and mark selected node
        if (orderId != null) {
            // Positions in clearNodes equal positions in nodes, so the index from the map still
            // points at the right node.
            val nodeWithOrderIndex = orderNodeMap[orderId]
            if (nodeWithOrderIndex != null) {
                val M = clearNodes.get(nodeWithOrderIndex)
                if (M is RouteNode.IndexedOrderNode) {
                    // index of the selected order if found, else of the first order
                    val index =
                        M.indexedOrders.firstOrNull { it.orderId == orderId }?.index
                            ?: M.indexedOrders.first().index

                    // For a node whose orders have indexes 3 and 4, selecting the second gives
                    // index 4 and last = true. An unknown id or a null id only clears the marks.
                    clearNodes.set(nodeWithOrderIndex,
                        RouteNode.IndexedOrderNode(
                            latLng = M.location,
                            indexedOrders = M.indexedOrders,
                            index = index,
                            last = true,
                            lines = M.lines,
                        )
                    )
                }
            }
        }

        // Only nodes change; the selector, detail, location and error are carried over.
        return copy(nodes = clearNodes)
    }

    fun fromRunSheet(runSheet: RunSheet?): MapState {
        // Clears the route and both panels but keeps the filter, location, loading and error
        // values.
        if (runSheet == null) return copy(
            runSheet = null,
            nodes = arrayListOf(),
            orderSelector = OrderSelector(),
            orderDetail = OrderDetail(),
        )
        return try {
            // Keyed by order id, so a second pickup for the same order replaces the first.
            val pickups = HashMap<String, Task>()
            // Every task that is not a PICKUP is treated as a delivery.
            val orders = mutableListOf<Task>()
            // chunk task by type & order id
            runSheet.tasks.forEach { task ->
                if (task.taskType == TaskType.PICKUP) {
                    pickups[task.orderId] = task
                } else {
                    orders.add(task)
                }
            }
            // merge task as order
            val mergedOrders = mutableListOf<TaskPair>()
            // Counts active deliveries so they are numbered 0, 1, 2 in run-sheet order, while
            // inactive ones get -1; for example, active, completed, active gives 0, -1, 1.
            var insForMergedOrder = 0
            orders.forEach { delivery ->
                val pickup = pickups[delivery.orderId]
                    ?: error("Pickup count is different with delivery")
                mergedOrders.add(
                    TaskPair(
                        pickupTask = pickup,
                        deliveryTask = delivery,
                    ),
                )
            }
            // build nearby locations (raw nodes: has unmerged)
            val nodes = arrayListOf<RawNode>()
            // The warehouse is always the first raw node, which buildNodes and filterNodes both
            // rely on.
            val warehouseLatLng = runSheet.warehouse.location.latLng
            // prepend warehouse
            nodes.add(
                RawWarehouseNode(
                    warehouse = runSheet.warehouse,
                    latLng = warehouseLatLng,
                ),
            )
            // build nearby locations
            var tempNode: RawOrderNode? = null
            mergedOrders.forEachIndexed { _, or ->
                val orderLatLng = or.deliveryTask.location.latLng
                // Only adjacent deliveries at the same location merge here, so locations A, A, B,
                // A give raw nodes A(2), B(1), A(1); groupByLocation joins the two A stops later.
                if (tempNode == null || tempNode?.latLng != orderLatLng) {
                    tempNode = RawOrderNode(
                        latLng = orderLatLng,
                        orders = arrayListOf(),
                    )
                    // append temp node
                    nodes.add(tempNode!!)
                }
                tempNode?.orders?.add(
                    IndexedTaskPair(
                        pickupTask = or.pickupTask,
                        deliveryTask = or.deliveryTask,
                        index = if (or.deliveryTask.taskStatus.isActive) insForMergedOrder++ else -1,
                    ),
                )
            }
            // build route (filtered | original)
            val filteredNodes =
                if (filterOrderId != null) {
                    // With a filter, the route runs from the starting point up to the stop that
                    // holds that order, and nothing after it.
                    filterNodes(nodes, filterOrderId)
                } else {
                    buildNodes(nodes)
                }
            // attach an edge to the next node
            val mapEdgeNodes = filteredNodes.mapIndexed { nodeIndex, node ->
                if (nodeIndex < filteredNodes.size - 1) {
                    // calculate edges
                    val edgesTo = arrayListOf<NodeEdge>()
                    // Each node except the last gets exactly one edge to the next node's location,
                    // and the edge counts as completed only when it starts from a CompletedNode.
                    val nextLatLng = filteredNodes[nodeIndex + 1].location
                    edgesTo.add(
                        NodeEdge(
                            end = nextLatLng,
                            type = if (node is RouteNode.CompletedNode) SegmentStatus.COMPLETED else SegmentStatus.INPROGRESS,
                        ),
                    )
                    // Each node kind is copied with the same single-edge list, and the node's
                    // other fields are kept.
                    when (node) {
                        is RouteNode.WarehouseNode -> node.copy(lines = edgesTo)
                        is RouteNode.IndexedOrderNode -> node.copy(lines = edgesTo)
                        is RouteNode.PassNode -> node.copy(lines = edgesTo)
                        is RouteNode.OrderNode -> node.copy(lines = edgesTo)
                        is RouteNode.CompletedNode -> node.copy(lines = edgesTo)
                    }
                } else {
                    node
                }
            }
            // Grouping runs after the edges are attached, so a merged node combines the edge lists
            // of its parts.
            val groupedMapEdgeNodes =
                groupByLocation(mapEdgeNodes)
            // A fresh state is built instead of a copy, so the order selector, loading flag and
            // error return to their defaults while the order detail is kept.
            MapState(
                runSheetId = runSheetId,
                runSheet = runSheet,
                nodes = groupedMapEdgeNodes,
                filterOrderId = filterOrderId,
                orderDetail = orderDetail.copy(),
                currLatLng = currLatLng,
            )
        } catch (t: Throwable) {
            // Any throwable from the build, including the error() calls in filterNodes, ends here.
            fromError(t)
        }
    }

    /**
     * Everything except the run sheet id is dropped, so the route disappears while the error is
     * shown.
     */
    fun fromError(throwable: Throwable): MapState {
        return MapState(
            runSheetId = runSheetId,
            error = throwable,
        )
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Companion
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    companion object {

        // build route (origin route)
        private fun buildNodes(nodes: List<RawNode>): List<RouteNode> {
            // Only order stops with at least one active delivery become nodes, and their inactive
            // deliveries are left out.
            val output = mutableListOf<RouteNode>()
            // the warehouse, when the raw nodes start with one
            val sourceWarehouse = nodes.firstOrNull() as? RawWarehouseNode
            // cleared when a completed delivery comes before any output node
            var mayBeCompleted = true
            nodes.forEach { rawNode ->
                if (rawNode is RawOrderNode) {
                    val filtered = ArrayList<IndexedTaskPair>()
                    rawNode.orders.forEach { pair ->
                        if (mayBeCompleted && output.size == 0 && pair.deliveryTask.taskStatus == OrderStatus.COMPLETED) {
                            mayBeCompleted = false
                        }
                        if (pair.deliveryTask.taskStatus.isActive) {
                            filtered.add(pair)
                        }
                    }
                    // A stop whose deliveries are all inactive produces no node, so its location
                    // is not drawn.
                    if (filtered.isNotEmpty()) {
                        output.add(
                            RouteNode.IndexedOrderNode(
                                index = filtered.first().index,
                                last = false,
                                latLng = rawNode.latLng,
                                indexedOrders = filtered,
                            )
                        )
                    }
                }
            }
            // The warehouse is inserted at position 0 only if no completed delivery came before
            // the first stop.
            if (mayBeCompleted && sourceWarehouse != null) {
                // prepend warehouse
                output.add(
                    0,
                    RouteNode.WarehouseNode(
                        latLng = sourceWarehouse.latLng,
                        warehouse = sourceWarehouse.warehouse,
                    ),
                )
            }
            return output
        }

        // filter nodes & build
        // order: order Id
        private fun filterNodes(nodes: List<RawNode>, order: String): List<RouteNode> {
            // openNode holds the candidate start, either the warehouse or the latest fully done
            // stop, and it is written out only when the first stop that counts is reached.
            val output = mutableListOf<RouteNode>()
            var openNode: RouteNode? = null
            nodes@ for (rawNode in nodes) {
                // This branch runs only until the first node is written, after which every
                // remaining stop goes straight to the append step.
                if (output.size == 0) {
                    when (rawNode) {
                        is RawWarehouseNode -> {
                            openNode = RouteNode.WarehouseNode(
                                warehouse = rawNode.warehouse,
                                latLng = rawNode.latLng,
                            )
                            continue@nodes
                        }
                        is RawOrderNode -> {
                            // validate order
                            if (rawNode.orders.all {
                                    // A stop where every order is cancelled and none is the target
                                    // is skipped and leaves openNode as it was.
                                    it.orderId != order && it.deliveryTask.taskStatus == OrderStatus.CANCELLED
                                }) continue@nodes
                            if (rawNode.orders.all {
                                    // A stop where every order is done and none is the target
                                    // becomes the new start. For example, W, A[completed],
                                    // B[active], C[target] gives CompletedNode(A), PassNode(B),
                                    // OrderNode(C).
                                    it.orderId != order && (it.deliveryTask.taskStatus == OrderStatus.CANCELLED || it.deliveryTask.taskStatus == OrderStatus.COMPLETED)
                                }) {
                                openNode = RouteNode.CompletedNode(rawNode.latLng)
                                continue@nodes
                            }
                            if (openNode != null) {
                                output.add(openNode!!)
                            }
                        }
                        else -> error("Invalid node type")
                    }
                }
                // append rest
                if (rawNode !is RawOrderNode) error("Invalid node type")
                // Only the first pair with the target order id in this stop is used.
                val index = rawNode.orders.indexOfFirst { it.orderId == order }
                if (index < 0) {
                    // Once output has started, every stop before the target becomes a pass node,
                    // whatever its status.
                    output.add(RouteNode.PassNode(rawNode.latLng))
                    continue@nodes
                } else {
                    output.add(
                        RouteNode.OrderNode(
                            indexedOrder = rawNode.orders[index],
                            latLng = rawNode.latLng,
                        )
                    )
                    // Stops after the target are never read.
                    break@nodes
                }
            }
            // Throws when the target order is not found in any stop, and fromRunSheet then returns
            // an error state.
            if (output.size == 0 || output.last() !is RouteNode.OrderNode) {
                error("Invalid filtered result")
            }
            return output
        }

        // location key for grouping
        private fun formatLatLng(latLng: LatLng2) = "${latLng.latitude},${latLng.longitude}"

        // group nodes
        // merge order nodes at the same location, other nodes pass through
        private fun groupByLocation(nodes: List<RouteNode>): List<RouteNode> {
            val output = mutableListOf<RouteNode>()
            // build map
            val map = HashMap<String, ArrayList<RouteNode>>()
            // Each location is stored once, in the order it first appears, so the output follows
            // route order by first appearance.
            val keys = mutableListOf<LatLng2>()
            nodes.forEach { node ->
                // construct key
                val key = formatLatLng(node.location)
                val collection = map[key] ?: kotlin.run {
                    val newCollection = arrayListOf<RouteNode>()
                    map[key] = newCollection
                    keys.add(node.location)
                    newCollection
                }
                collection.add(node)
            }
            keys.forEach { latLng ->
                val batch = ArrayList<IndexedTaskPair>()
                val lines = mutableListOf<NodeEdge>()
                var index = -1
                var last = false
                // Non-order nodes are emitted right away, ahead of the merged order node for the
                // same location.
                map[formatLatLng(latLng)]?.forEach { node ->
                    if (node is RouteNode.IndexedOrderNode) {
                        // Here -1 means unset, so the merged node takes the smallest index among
                        // its parts; for A index 0, B, A index 3, this gives one node at A with
                        // index 0, both orders and both edges, and the output order A, B.
                        if (index == -1 || index > node.index) {
                            index = node.index
                        }
                        batch.addAll(node.indexedOrders)
                        // The merged node stays selected if any part was selected.
                        last = node.last || last
                        lines.addAll(node.lines)
                    } else {
                        output.add(node)
                    }
                }
                if (batch.size > 0) {
                    output.add(
                        RouteNode.IndexedOrderNode(
                            indexedOrders = batch,
                            index = index,
                            last = last,
                            latLng = latLng,
                            lines = lines,
                        ),
                    )
                }
            }

            return output
        }
    }
}
