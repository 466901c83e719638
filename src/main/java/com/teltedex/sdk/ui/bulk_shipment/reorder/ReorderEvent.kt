/*
 * Lists the user and lifecycle inputs the reorder screen can raise as one sealed hierarchy, so a
 * when over ReorderEvent can be checked for exhaustiveness.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

sealed class ReorderEvent {
    data class MoveOrder(val from: Int, val to: Int) : ReorderEvent()
    /**
     * Only orderId is required; positions left out stay at DragState.UNSET.
     */
    data class StartDrag(
        val orderId: String,
        val from: Int = DragState.UNSET,
        val to: Int = DragState.UNSET
    ) : ReorderEvent()

    /**
     * Payload-free events are plain classes, so instances compare by identity rather than by
     * value.
     */
    class BackPressed : ReorderEvent()
    class ResetOrder : ReorderEvent()
    class ApplyChanges : ReorderEvent()
    class CancelChanges : ReorderEvent()
    class DragEnded : ReorderEvent()
    class NavigateFinish : ReorderEvent()
    class HideOrderSelector : ReorderEvent()
    class HideOrderDetail : ReorderEvent()

    class Resume : ReorderEvent()
    class Pause : ReorderEvent()
    class Refresh : ReorderEvent()
    class ScrollToTop : ReorderEvent()

    // 노드, 주문 클릭
    data class ClickNode(val node: Node) : ReorderEvent()
    data class ClickOrder(val order: IndexedTaskPair) : ReorderEvent()
}
