/*
 * Holds the UI state for reordering a run sheet's in-progress orders and turns their tasks into
 * map nodes. The factory pairs each delivery with its pickup by order id, numbers the in-progress
 * pairs in task order, sorts the completed pairs by completion time, and calls buildNodes.
 * buildNodes puts the warehouse first, folds consecutive orders at one delivery location into a
 * single node, links each node to the next, then merges nodes that share a location. selectOrder
 * finds nodes through a lazily built order-to-node index, so it works on whatever nodes the state
 * already holds.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.core.model.LatLng2 as LatLng
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.component.state.UiState

data class ReorderState(
  val runSheet: RunSheet? = null,
  val isVisible: Boolean = false,
  val hasChange: Boolean = false,
  val completedOrders: List<TaskPair> = emptyList(),
  val initialInprogressOrderIds: List<String> = emptyList(),
  val inprogressOrders: List<IndexedTaskPair> = emptyList(),
  val orderSelector: OrderSelector = OrderSelector(),
  val orderDetail: OrderDetail = OrderDetail(),
  val drag: DragState = DragState(),
  val nodes: List<Node> = emptyList()
) : UiState {

  data class OrderSelector(
    val isVisible: Boolean = false,
    val node: Node.IndexedOrderNode? = null
  ) : UiState

  data class OrderDetail(
    val isVisible: Boolean = false,
    val order: IndexedTaskPair? = null
  ) : UiState

  // Maps each order id to the index of the node that contains it
  private val orderNodeMap: HashMap<String, Int> by lazy {
    // Built on first use for each instance; since copy makes a new instance, the map always
    // matches that instance's nodes.
    hashMapOf<String, Int>().apply {
      nodes.forEachIndexed { index, node ->
        if (node is Node.IndexedOrderNode) {
          node.indexedOrders.forEach {
            this[it.orderId] = index
          }
        }
      }
    }
  }

  /**
   * Clears any current selection, then selects the node holding orderId and gives it that order's
   * own index; a null or unknown id only clears. For a node with orders indexed [2,3,7], selecting
   * the order at 7 shows index 7, and deselecting it later shows 3 again.
   */
  fun selectOrder(orderId: String?): ReorderState {
    val nodes = nodes.map {
      if (it is Node.IndexedOrderNode) {
        // Deselecting restores the node's index as built: the smallest last index among the
        // runs merged into it.
        if (it.selected) {
          return@map Node.IndexedOrderNode(
            index = it.indexedOrders.mergedIndex(),
            indexedOrders = it.indexedOrders,
            selected = false,
            latLng = it.location,
            lines = it.edges
          )
        }
      }
      it
    }.toMutableList()

    // The positions in orderNodeMap stay valid here because the mapping above keeps the node order
    // and count unchanged.
    orderId?.let { orderNodeMap[it] }?.let {
      val node = nodes[it]
      if (node is Node.IndexedOrderNode) {
        val index = node.indexedOrders.firstOrNull { order -> order.orderId == orderId }?.index
          ?: node.indexedOrders.last().index
        nodes[it] = Node.IndexedOrderNode(
          index = index,
          indexedOrders = node.indexedOrders,
          selected = true,
          latLng = node.location,
          lines = node.edges
        )
      }
    }

    return this.copy(nodes = nodes)
  }

  // A run ends where the next order's index does not follow on; the node index is the smallest
  // run end.
  private fun List<IndexedTaskPair>.mergedIndex(): Int =
    filterIndexed { i, order -> i == lastIndex || this[i + 1].index != order.index + 1 }
      .minOf { it.index }

  companion object ReorderStateFactory {

    /**
     * Throws IllegalStateException when a delivery has no pickup with the same order id; if
     * several pickups share an order id, the last one wins.
     */
    fun createReorderState(runSheet: RunSheet, isVisible: Boolean): ReorderState {
      val deliveryTasks = mutableListOf<Task>()
      val pickupTasksMap = hashMapOf<String, Task>()
      runSheet.tasks.forEach { task ->
        if (task.taskType == TaskType.PICKUP) {
          pickupTasksMap[task.orderId] = task
        } else {
          deliveryTasks.add(task)
        }
      }

      // Only in-progress deliveries take an index, so indexes run 0, 1, 2 in task order with no
      // gaps left by completed ones.
      var index = 0
      val completedOrders = mutableListOf<TaskPair>()
      val inprogressOrders = mutableListOf<IndexedTaskPair>()

      deliveryTasks.forEach { deliveryTask ->
        val pickupTask = pickupTasksMap[deliveryTask.orderId]
          ?: throw IllegalStateException("Pickup count is different with delivery")

        val order = TaskPair(pickupTask, deliveryTask)
        if (deliveryTask.taskStatus.isInProgress()) {
          inprogressOrders.add(
            IndexedTaskPair(
              index = index,
              pickupTask = pickupTask,
              deliveryTask = deliveryTask
            )
          )
          index++
        } else {
          completedOrders.add(order)
        }
      }

      // Earliest completion first; every completed delivery needs a non-null completedAt, or the
      // comparator throws.
      completedOrders.sortWith(DateComparator)

      return ReorderState(
        isVisible = isVisible,
        completedOrders = completedOrders,
        initialInprogressOrderIds = inprogressOrders.map { it.orderId },
        inprogressOrders = inprogressOrders,
        runSheet = runSheet,
        nodes = buildNodes(runSheet.warehouse, inprogressOrders)
      )
    }

    /**
     * Orders at A, A, B give W→A, A[0,1] with index 1 →B, and B[2] with index 2. Orders at A, B, A
     * end as W, A[0,2] with index 0, and B[1], because the later merge joins the two A nodes.
     */
    fun buildNodes(warehouse: Warehouse, orders: List<IndexedTaskPair>): List<Node> {
      val nodes = mutableListOf<Node>()

      val latLng = warehouse.location.latLng
      nodes.add(
        Node.WarehouseNode(
          warehouse = warehouse,
          latLng = latLng
        )
      )

      var curOrdersLocation: LatLng? = null
      var curOrders = mutableListOf<IndexedTaskPair>()
      for (order in orders) {
        val location = order.deliveryTask.location.latLng
        // True only when the location differs from the previous order's, so the first order never
        // flushes a group.
        val caredOrderNode = curOrdersLocation != null && curOrdersLocation != location
        if (caredOrderNode && curOrders.isNotEmpty()) {
          nodes.add(
            Node.IndexedOrderNode(
              index = curOrders.last().index,
              indexedOrders = curOrders,
              selected = false,
              latLng = curOrdersLocation!!
            )
          )
          curOrders = mutableListOf()
        }
        curOrders.add(order)
        curOrdersLocation = location
      }

      if (curOrders.isNotEmpty() && curOrdersLocation != null) {
        nodes.add(
          Node.IndexedOrderNode(
            index = curOrders.last().index,
            indexedOrders = curOrders,
            selected = false,
            latLng = curOrdersLocation
          )
        )
      }

      // Every node but the last gets one INPROGRESS edge to the following node's location. Edges
      // are added before merging, so a merged node keeps all of its members' outgoing edges.
      return nodes.mapIndexed { index, node ->
        if (index < nodes.size - 1) {
          val edges =
            arrayListOf(NodeEdge(nodes[index + 1].location, EdgeType.INPROGRESS))
          when (node) {
            is Node.WarehouseNode -> node.copy(lines = edges)
            is Node.IndexedOrderNode -> node.copy(lines = edges)
          }
        } else {
          node
        }
      }.groupByLocation()
    }

    // Merges order nodes that share the same location into a single node
    private fun List<Node>.groupByLocation(): List<Node> {
      val groupedNodes = mutableListOf<Node>()
      // Groups are keyed by the printed latitude and longitude, and the output follows each
      // location's first appearance; a warehouse node is passed through as is and never merged.
      val groups = hashMapOf<String, MutableList<Node>>()
      val locations = arrayListOf<LatLng>()
      forEach { node ->
        val location = node.location.formatLatLng()
        val group = groups.getOrPut(location) {
          mutableListOf<Node>().also { locations.add(node.location) }
        }
        group.add(node)
      }
      locations.forEach { location ->
        val orders = arrayListOf<IndexedTaskPair>()
        var order = -1
        var selected = false
        val edges = arrayListOf<NodeEdge>()
        groups[location.formatLatLng()]?.forEach { node ->
          if (node is Node.IndexedOrderNode) {
            // The merged node takes the smallest member index and is selected if any member was
            // selected.
            if (order == -1 || order > node.index) {
              order = node.index
            }
            orders.addAll(node.indexedOrders)
            selected = selected || node.selected
            edges.addAll(node.edges)
          } else {
            groupedNodes.add(node)
          }
        }
        if (orders.size > 0) groupedNodes.add(
          Node.IndexedOrderNode(
            index = order,
            indexedOrders = orders,
            selected = selected,
            latLng = location,
            lines = edges
          )
        )
      }

      return groupedNodes
    }

    private fun LatLng.formatLatLng() = "${latitude},${longitude}"
  }
}

private object DateComparator : Comparator<TaskPair> {
  /**
   * Orders deliveries by completedAt, ascending; completedAt is dereferenced with !!, so a null
   * value throws.
   */
  override fun compare(o1: TaskPair, o2: TaskPair): Int {
    val date1 = o1.deliveryTask.completedAt!!
    val date2 = o2.deliveryTask.completedAt!!
    return if (date1 == date2) 0 else if (date1.after(date2)) 1 else -1
  }
}
