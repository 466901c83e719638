/*
 * Declares the reorder screen's messages as nested types: those implementing Action describe state
 * changes to dispatch, while those implementing UiEvent.UiCommand ask for navigation.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

interface ReorderActions {

    data class MoveOrder(val from: Int, val to: Int) : Action

    /**
     * With every default, SetDrag() describes no active drag: no order id and both positions at
     * DragState.UNSET.
     */
    data class SetDrag(
        val isDragging: Boolean = false,
        val orderId: String? = null,
        val from: Int = DragState.UNSET,
        val to: Int = DragState.UNSET
    ) : Action

    // Navigation Commands
    class NavigateBackAction : UiEvent.UiCommand

    data class NavigateFinishReorder(val changed: Boolean) : UiEvent.UiCommand

    data class NavigateOrderDetail(val orderId: String) : UiEvent.UiCommand

    class NavigateToListAction : UiEvent.UiCommand

    data class Reorder(val inprogressOrderIds: List<String>) : Action
    class ReorderCancelAction : Action

    class ReorderNoOpAction : Action

    // Order Selector

    data class SetOrderSelectorVisibility(val isVisible: Boolean) : Action
    
    /**
     * The node is nullable, so the selector can be given no node at all.
     */
    data class SetOrderSelectorNode(val node: Node.IndexedOrderNode?) : Action

    // Order Detail
    data class SetOrderDetailVisibility(val isVisible: Boolean) : Action

    data class SetOrderDetailOrder(val indexedOrder: IndexedTaskPair?) : Action
}
