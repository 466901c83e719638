/*
 * Turns reorder-screen view events into signals, reduces them into a ReorderState, and sends the
 * final order to the server. View events become effect streams, and the actions they emit reach
 * reduceState, which works on the ReorderState pulled from the screen's UiState by stateOf and
 * writes it back with withState. Applying changes builds one task list, runs the request on the io
 * scheduler, and then emits a Reorder action that makes the submitted order the new baseline for
 * hasChange. Drag, sheet visibility and selection all live in the same ReorderState, and each
 * reducer branch keeps the order-detail sheet and the order selector from both being shown.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.core.ApiCall
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.util.moveRange
import com.teltedex.sdk.core.util.reorderByKeys
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListContract
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiState
import com.teltedex.sdk.ui.common.component.state.UiEvent.SetSubmitting
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

/**
 * Subclasses supply only the mapping between their UiState and ReorderState; event handling and
 * reduction are shared.
 */
abstract class ReorderPresenter <VS: UiState>(
        view: BulkShipmentContract.View2,
        storage: StateStore<GlobalState<VS>>,
        exceptionHandler: CommonExceptionHandler,
        dispatcher: ActionDispatcher?)
    : BasePresenter<VS, BulkShipmentContract.View2>(view, storage, exceptionHandler, dispatcher)
    , BulkShipmentContract.Presenter {

    /*******************************************************************
     * Stream Management
     *******************************************************************/
    override fun createInitialActions(): Observable<Signal> {
        // flatMap with maxConcurrency 1 asks for one event at a time, so with the DROP strategy,
        // events that arrive while an effect stream is still running are discarded. This includes
        // taps made while the apply request is in flight.
        return view.actions
                .toFlowable(BackpressureStrategy.DROP)
                .flatMap({event: ReorderEvent -> event.toEffects().toFlowable(BackpressureStrategy.ERROR)}, 1)
                .toObservable()
    }

    /*******************************************************************
     * Effect generator
     *******************************************************************/
    private fun ReorderEvent.toEffects(): Observable<Signal> { return when (this) {
        is ReorderEvent.StartDrag ->
            Observable.just(
                    ReorderActions.SetDrag(
                            true, orderId, from, to
                    )
            )
        is ReorderEvent.DragEnded ->
            Observable.just(
                    ReorderActions.SetDrag()
            )
        is ReorderEvent.MoveOrder ->
            Observable.just(
                    ReorderActions.MoveOrder(from, to)
            )
        is ReorderEvent.ResetOrder ->
            Observable.just(
                    ReorderActions.ReorderNoOpAction()
            )
        is ReorderEvent.BackPressed ->
            Observable.just(
                    ReorderActions.NavigateBackAction()
            )
        is ReorderEvent.NavigateFinish -> {
            // With no sub-state there is nothing to inspect, so no signal is emitted.
            val current: VS = storage.state.subState ?: return Observable.empty()
            // Unsaved changes route to the list action instead of finishing, and the finish action
            // carries false because nothing was submitted.
            val effects: Observable<Signal> = if (current.stateOf().hasChange) {
                Observable.just(ReorderActions.NavigateToListAction())
            } else {
                Observable.just(ReorderActions.NavigateFinishReorder(false))
            }
            effects
        }
        is ReorderEvent.CancelChanges ->
            Observable.just(
                    ReorderActions.ReorderCancelAction()
            )
        is ReorderEvent.HideOrderSelector ->
            Observable.just(
                    ReorderActions.SetOrderSelectorVisibility(false)
            )
        is ReorderEvent.HideOrderDetail ->
            Observable.just(
                    ReorderActions.SetOrderDetailVisibility(false)
            )
        is ReorderEvent.ClickOrder ->
            detailEffects()
        is ReorderEvent.ClickNode ->
            selectionEffects()
        is ReorderEvent.ApplyChanges ->
            applyReorderEffects()
        else ->
            Observable.empty()
    } }

    /**
     * The order is set before the sheet is shown. Showing the detail sheet also hides the
     * selector, so the sheet opens already holding its order.
     */
    private fun ReorderEvent.ClickOrder.detailEffects(): Observable<Signal> {
        return Observable.just(
                ReorderActions.SetOrderDetailOrder(this.order),
                ReorderActions.SetOrderDetailVisibility(true)
        )
    }

    /**
     * Warehouse nodes cannot be selected. A node with exactly one order opens that order's detail
     * directly, and a node with several orders opens the selector so the user can choose one.
     */
    private fun ReorderEvent.ClickNode.selectionEffects(): Observable<Signal> = when (val node = node) {
        is Node.WarehouseNode ->
            Observable.empty()
        is Node.IndexedOrderNode ->
            if (node.indexedOrders.isEmpty()) {
                Observable.empty()
            } else if (node.indexedOrders.size == 1) {
                Observable.just(
                        ReorderActions.SetOrderDetailOrder(node.indexedOrders[0]),
                        ReorderActions.SetOrderDetailVisibility(true)
                )
            } else {
                Observable.just(
                        ReorderActions.SetOrderSelectorNode(node),
                        ReorderActions.SetOrderSelectorVisibility(true)
                )
            }
    }

    /**
     * Applies the edited order on the server and emits the progress, commit and navigation signals
     * around the request.
     */
    private fun applyReorderEffects(): Observable<Signal> {
        val e = storage.state.subState ?: return Observable.empty()
        val current = e.stateOf()
        // Without changes no request is made; the screen finishes with false, meaning nothing was
        // submitted.
        if (!current.hasChange) {
            return Observable.just(ReorderActions.NavigateFinishReorder(false))
        }
        val completedOrders: List<TaskPair> = current.completedOrders
        val inprogressOrders: List<IndexedTaskPair> = current.inprogressOrders

        // Pickups and deliveries are collected in two separate lists, each with completed orders
        // first and then in-progress orders in their current order.
        val orderedTasks = mutableListOf<Task>()
        val deliveryOrderedTasks = mutableListOf<Task>()
        orderedTasks.addAll(completedOrders.map { it.pickupTask })
        deliveryOrderedTasks.addAll(completedOrders.map { it.deliveryTask })
        orderedTasks.addAll(inprogressOrders.map { it.pickupTask })
        deliveryOrderedTasks.addAll(inprogressOrders.map { it.deliveryTask })

        // The request lists every pickup before any delivery. For example, completed [A] and
        // in-progress [B, C] give A.pickup, B.pickup, C.pickup, A.delivery, B.delivery,
        // C.delivery.
        val allTasks = mutableListOf<Task>()
        allTasks.addAll(orderedTasks)
        allTasks.addAll(deliveryOrderedTasks)

        val apiCall = AppSession.reorderTasksRequest(allTasks)
        // startWith shows the submitting dialog before the request starts. The call runs on the io
        // thread and its results arrive on the main thread. doFinally cancels the call if the
        // stream ends or is disposed first. A failure is turned into signals rather than ending
        // the stream.
        return Single.fromCallable(ExecuteCallable(apiCall = apiCall))
                .doFinally(CompletionAction(apiCall))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .toObservable()
                .flatMap(DetailEffectMapper(inprogressOrders))
                .onErrorResumeNext(ErrorEffectMapper)
                .startWith(
                        SetSubmitting.show(
                                title = getString(BulkShipmentResources.strings.vt__reorder__apply__title),
                                message = getString(BulkShipmentResources.strings.vt__reorder__apply__msg)
                        )
                )
    }

    /*******************************************************************
     * Reducer
     *******************************************************************/
    open override fun reduceState(global: VS, action: Action): VS {
        // Each branch builds a new ReorderState or returns current unchanged. Actions not listed
        // here leave the state as it is.
        val current = global.stateOf()
        val reduced = when (action) {
            is ReorderActions.SetDrag -> {
                // While dragging, the dragged order is selected; when isDragging is false, the
                // selection is cleared.
                val result = current
                        .copy(drag = DragState(
                                isDragging = action.isDragging,
                                draggableFrom = action.from,
                                draggableTo = action.to,
                                draggingOrderId = action.orderId
                        ))
                        .selectOrder(if (action.isDragging) action.orderId else null)
                result
            }
            is ReorderActions.MoveOrder -> {
                // The list is copied so that moveRange does not mutate the list held by the
                // current state.
                val inprogressOrders = ArrayList(current.inprogressOrders)
                inprogressOrders.moveRange(action.from, action.to, 1)
                // Indexes are rewritten to match positions, and items already in place are reused.
                // For example, if the list becomes [B(1), C(2), A(0)], it is rebuilt as B(0),
                // C(1), A(2).
                val updated = inprogressOrders
                        .mapIndexed { index, orderItem ->
                            if (index != orderItem.index) {
                                IndexedTaskPair(index = index,
                                        pickupTask = orderItem.pickupTask,
                                        deliveryTask = orderItem.deliveryTask
                                )
                            } else {
                                orderItem
                            }
                        }
                // hasChange compares the id order against the baseline, so moving orders back to
                // where they started clears it. Nodes are rebuilt from the run sheet's warehouse
                // and the new list; with no run sheet they are empty.
                val result = current
                        .copy(
                                inprogressOrders = updated,
                                hasChange = updated.map { it.orderId } != current.initialInprogressOrderIds,
                                nodes = current.runSheet?.let { rs ->
                                    ReorderState.buildNodes(
                                            warehouse = rs.warehouse,
                                            orders = updated
                                    )
                                } ?: mutableListOf()
                        )
                        .run {
                            // Reads drag from the copied state, so an active drag keeps its order
                            // selected after the move.
                            selectOrder(if (this.drag.isDragging) this.drag.draggingOrderId else null)
                        }
                result
            }
            is ReorderActions.ReorderNoOpAction -> {
                // Restores the baseline order. It only acts when there are changes to undo.
                val result = if (current.hasChange) {
                    try {
                        val updated = ArrayList(current.inprogressOrders)
                        // Sorts the copy so that the order ids follow initialInprogressOrderIds.
                        updated.reorderByKeys(
                                keys = current.initialInprogressOrderIds,
                                keySelector = { it.orderId }
                        )
                        // Re-indexes the same way as after a move, so each index matches its
                        // restored position.
                        val reindexed = updated
                                .mapIndexed { index: Int, orderItem: IndexedTaskPair ->
                                    if (index != orderItem.index) {
                                        IndexedTaskPair(index = index,
                                                pickupTask = orderItem.pickupTask,
                                                deliveryTask = orderItem.deliveryTask
                                        )
                                    } else {
                                        orderItem
                                    }
                                }
                        current
                                .copy(
                                        inprogressOrders = reindexed,
                                        hasChange = false,
                                        nodes = current.runSheet?.let { rs ->
                                            ReorderState.buildNodes(
                                                    warehouse = rs.warehouse,
                                                    orders = reindexed
                                            )
                                        } ?: mutableListOf()
                                )
                                .run {
                                    selectOrder(if (this.drag.isDragging) this.drag.draggingOrderId else null)
                                }
                    } catch (e: Throwable) {
                        // If the restore or the node rebuild throws, the error goes to the
                        // exception handler and the state stays as it was.
                        exceptionHandler.handle(e)
                        current
                    }
                } else {
                    current
                }
                result
            }
            is ReorderActions.Reorder -> {
                // Sent after a successful apply: the submitted ids become the new baseline, so
                // later moves are compared against the saved order.
                val result = if (current.hasChange) {
                    current
                            .copy(
                                    hasChange = false,
                                    initialInprogressOrderIds = action.inprogressOrderIds
                            )
                } else {
                    current
                }
                result
            }
            is ReorderActions.SetOrderSelectorVisibility -> {
                // Re-sending the current visibility is a no-op, so the reference check below keeps
                // the same global state.
                val result: ReorderState = if (current.orderSelector.isVisible != action.isVisible) {
                    var orderSelector: ReorderState.OrderSelector = current.orderSelector.copy(
                            isVisible = action.isVisible
                    )
                    var orderDetail: ReorderState.OrderDetail = current.orderDetail
                    // Hiding the selector forgets its node and clears the selection.
                    if (!action.isVisible) {
                        orderSelector = orderSelector.copy(
                                node = null
                        )
                    } else {
                        // Showing the selector closes the detail sheet and drops its order, so
                        // only one sheet is visible at a time.
                        orderDetail = orderDetail.copy(
                                isVisible = false,
                                order = null
                        )
                    }
                    current
                            .copy(
                                    orderSelector = orderSelector,
                                    orderDetail = orderDetail
                            )
                            .run {
                                if (!action.isVisible) {
                                    this.selectOrder(null)
                                } else {
                                    this
                                }
                            }
                } else {
                    current
                }
                result
            }
            is ReorderActions.SetOrderSelectorNode -> {
                val result: ReorderState = current
                        .copy(orderSelector = current.orderSelector.copy(
                                node = action.node
                        ))
                        .run {
                            // Highlights the node's first order. A null node clears the selection.
                            this.selectOrder(action.node?.indexedOrders?.first()?.orderId)
                        }
                result
            }
            is ReorderActions.SetOrderDetailVisibility -> {
                val result: ReorderState =
                        if (current.orderDetail.isVisible != action.isVisible) {
                            // No-op when the visibility is already the requested one.
                            val orderDetail: ReorderState.OrderDetail =
                                    current.orderDetail.copy(isVisible = action.isVisible)
                            var orderSelector: ReorderState.OrderSelector = current.orderSelector
                            var deselect = false
                            // Closing the detail while the selector still holds a node reopens the
                            // selector, which returns the user to the list of that node's orders.
                            if (!action.isVisible && orderSelector.node != null) {
                                orderSelector = orderSelector
                                        .copy(isVisible = true)
                            } else if (action.isVisible) {
                                // Opening the detail hides the selector but keeps its node, so a
                                // later close can bring the selector back.
                                if (orderSelector.isVisible) {
                                    orderSelector = orderSelector.copy(isVisible = false)
                                }
                            } else {
                                // Closing the detail with no selector node behind it ends the
                                // interaction, so the selection is cleared.
                                deselect = true
                            }

                            current
                                    .copy(
                                            orderDetail = orderDetail,
                                            orderSelector = orderSelector
                                    )
                                    .run {
                                        if (deselect) {
                                            this.selectOrder(null)
                                        } else {
                                            this
                                        }
                                    }
                        } else {
                            current
                        }
                result
            }
            is ReorderActions.SetOrderDetailOrder -> {
                // Selects the shown order; a null order clears the selection.
                val result = current.copy(
                        orderDetail = current.orderDetail.copy(
                                order = action.indexedOrder
                        )
                ).run {
                    this.selectOrder(action.indexedOrder?.orderId)
                }
                result
            }
            is ReorderActions.ReorderCancelAction -> {
                // Resets both sheets to their defaults and clears the selection. The order list
                // and hasChange are not touched.
                val result = current
                        .copy(
                                orderDetail = ReorderState.OrderDetail(),
                                orderSelector = ReorderState.OrderSelector()
                        )
                        .selectOrder(null)
                result
            }
            else -> current
        }

        // The global state is rebuilt only when a branch produced a new ReorderState; otherwise
        // the same instance is returned.
        return if (reduced !== current) {
            global.withState(reduced)
        } else {
            global
        }
    }

    /**
     * Extracts the reorder part from the subclass's UiState; the reducer and the effect builders
     * read all their data through it.
     */
    abstract fun VS.stateOf(): ReorderState

    /**
     * Must return a UiState that carries the given state; it is called only when the reducer
     * changed something.
     */
    abstract fun VS.withState(state: ReorderState): VS

    /*******************************************************************
     * Mapper
     *******************************************************************/
    private class ExecuteCallable(private val apiCall: ApiCall<*>) : Callable<Unit> {
        /**
         * The value read is discarded. If the call throws, the exception becomes the Single's
         * error, which ErrorEffectMapper handles.
         */
        override fun call() {
            // initiating trigger
            apiCall.result
        }
    }

    private class CompletionAction(private val apiCall: ApiCall<*>) : io.reactivex.functions.Action {
        @Throws(Exception::class)
        override fun run() {
            // Runs on success, error or disposal. It cancels only a call that is still pending, so
            // disposing the stream mid-request stops the request.
            if (!apiCall.isDone && !apiCall.isCancelled()) {
                apiCall.cancel()
            }
        }
    }

    /**
     * Captures the in-progress orders as they were submitted, so the committed baseline matches
     * what the server received.
     */
    private class DetailEffectMapper(
        private val orders: List<IndexedTaskPair>
    ) : Function<Unit, Observable<Signal>> {
        override fun apply(it: Unit): Observable<Signal> {
            // Order matters: the submitting dialog is hidden, then the new baseline is committed,
            // which clears hasChange, and then the screen finishes with true.
            return Observable.just(
                    SetSubmitting.HIDDEN,
                    ReorderActions.Reorder(
                            inprogressOrderIds = orders.map({item -> item.orderId})
                    ),
                    ReorderActions.NavigateFinishReorder(true)
            )
        }
    }

    /**
     * A singleton, since it holds no state.
     */
    private object ErrorEffectMapper : Function<Throwable, Observable<Signal>> {
        override fun apply(it: Throwable): Observable<Signal> {
            // Hides the submitting dialog before reporting the error, tagged with
            // OrderListContract.cancelOrderTag.
            return Observable.just(
                    SetSubmitting.HIDDEN,
                    StateError(it, OrderListContract.cancelOrderTag)
            )
        }
    }
}
