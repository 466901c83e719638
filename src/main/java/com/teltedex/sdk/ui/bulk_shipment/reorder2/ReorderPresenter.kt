/*
 * Turns the reorder view's commands into actions and folds those actions into ShipmentState. View
 * commands enter through createInitialActions, where run sheet loads are sent to actionSubject,
 * which feeds a single-concurrency stream. All other commands go straight through mapAction.
 * reduceState then switches visibility between the reorder and process lists, sets the loading,
 * error and run sheet fields, and applies a new process order.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import com.teltedex.sdk.core.util.reorderByKeys
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderActions
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderState
import com.teltedex.sdk.ui.bulk_shipment.event.ShipmentAction.UpdateParcelAction
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

internal class ReorderPresenter(
    view: ReorderContract.ReorderView,
    storage: StateStore<GlobalState<ShipmentState>>,
    exceptionHandler: CommonExceptionHandler,
    dispatcher: ActionDispatcher?
) : BasePresenter<ShipmentState, ReorderContract.ReorderView>(
    view,
    storage,
    exceptionHandler,
    dispatcher
), ReorderContract.ReorderPresenterContract {
    /**
     * Fed only from the view stream in createInitialActions, with LoadRunSheet commands. It is the
     * one piece of shared state between the two merged streams.
     */
    private val actionSubject = PublishSubject.create<ShipmentCommand>()

    /**
     * Run sheet loads go through [actionSubject] and run one at a time;
     * loads requested while one is still running are dropped.
     * All other commands are mapped directly.
     */
    override fun createInitialActions(): Observable<Signal> {
        return Observable.merge(
            actionSubject.toFlowable(BackpressureStrategy.DROP)
                .flatMap(
                    {
                        // The inner stream uses the ERROR strategy, so it depends on flatMap
                        // requesting enough for the few signals a load emits.
                        mapAction(it).toFlowable(BackpressureStrategy.ERROR)
                    },
                    1 // Set concurrency to 1 to limit parallel processing
                ).toObservable(),
            view.actions().flatMap {
                when (it) {
                    is ShipmentCommand.LoadRunSheet -> {
                        // The command is handed to the subject and nothing is emitted here; its
                        // signals come out of the first merged stream instead.
                        actionSubject.onNext(it)
                        Observable.empty()
                    }

                    else -> {
                        mapAction(it)
                    }
                }
            }
        )
    }

    /**
     * The four simple commands map to one action each, wrapped by just. The two run sheet commands
     * return their own streams from inside the when, so they skip that wrapping.
     */
    private fun mapAction(action: ShipmentCommand): Observable<Signal> {
        return Observable.just(
            when (action) {
                is ShipmentCommand.Reset -> ShipmentAction.Refresh()
                is ShipmentCommand.Retry -> ShipmentAction.Dismiss()
                is ShipmentCommand.Clear -> ShipmentAction.Submit()
                is ShipmentCommand.SetCancelCode -> UpdateParcelAction(
                    orderId = action.orderId,
                    parcelId = action.parcelId,
                    cancelCode = action.cancelCode,
                    cancelReason = action.cancelReason
                )

                is ShipmentCommand.LoadRunSheet -> return loadRunSheet(action)
                is ShipmentCommand.CheckRunSheetRemoved -> return loadRunSheetCached(action)
            }
        )
    }

    /**
     * Emits SetLoading(true) first. On success it then emits SetLoading(false), SetRunSheet and
     * SetError(null). On failure it clears the run sheet, stores the error and adds a StateError
     * tagged with refreshTag.
     */
    private fun loadRunSheet(action: ShipmentCommand.LoadRunSheet): Observable<Signal> {
        return UiHelper.fetchRunSheet(action.runSheetId).toObservable()
            .flatMap<Signal> {
                Observable.fromArray<Action>(
                    ShipmentAction.SetLoading(false),
                    ShipmentAction.SetRunSheet(it),
                    ShipmentAction.SetError(null)
                )
            }
            .onErrorResumeNext(Function<Throwable, Observable<Signal>> { throwable ->
                Observable.fromArray<Signal>(
                    ShipmentAction.SetLoading(false),
                    ShipmentAction.SetRunSheet(null),
                    ShipmentAction.SetError(throwable),
                    StateError(
                        throwable,
                        ReorderContract.refreshTag
                    )
                )
            })
            .startWith(ShipmentAction.SetLoading(true))
    }

    private fun loadRunSheetCached(action: ShipmentCommand.CheckRunSheetRemoved): Observable<Signal> {
        // The fetched run sheet is discarded: the stream completes with no items, and an error is
        // not caught here, so it passes into the merged stream.
        return UiHelper.fetchRunSheet(action.runSheetId).toCompletable().toObservable()
    }

    /**
     * Checks the action type in order and returns the state unchanged for any action it does not
     * handle.
     */
    override fun reduceState(
        global: ShipmentState,
        action: Action
    ): ShipmentState {
        var state = global

        if (action is ShipmentAction.Dismiss) {
            state = markUpdated(state)
        } else if (action is ShipmentAction.Refresh) {
            // Reset to initial list
            state = reorderItems(state)
        } else if (action is ShipmentAction.SetError) {
            state = state.copy(error = action.error)
        } else if (action is ShipmentAction.SetLoading) {
            state = state.copy(loading = action.loading)
        } else if (action is ShipmentAction.SetRunSheet) {
            state = state.withRunSheet(action.runSheet)
        } else if (action is ReorderActions.Reorder) {
            try {
                // Apply the new order to the process list
                state = updateOrder(state, action.inprogressOrderIds)
            } catch (e: Throwable) {
                // A failed reorder is passed to the exception handler, and the state from before
                // the action is kept.
                exceptionHandler.handle(e)
            }
        }

        return state
    }

    /**
     * Shows the reorder view and hides the process list only when reorder is hidden; a repeat call
     * returns the same state.
     */
    private fun markUpdated(state: ShipmentState): ShipmentState {
        if (!state.reorder.isVisible) {
            return state.copy(
                reorder = state.reorder.copy(isVisible = true),
                process = state.process.copyWith(visible = false)
            )
        }
        return state
    }

    /**
     * This only acts while processState is hidden. It restores the initial order ids, clears
     * hasChange and shows the process list.
     */
    private fun reorderItems(state: ShipmentState): ShipmentState {
        if (!state.process.visible) {
            // A copy, because reorderByKeys rearranges the list in place (its result is unused)
            // and the state's own list must stay unchanged.
            val list = ArrayList(state.reorder.inprogressOrders)
            list.reorderByKeys(
                state.reorder.initialInprogressOrderIds,
                { it.orderId }
            )

            // Positions change after restoring, so each pair's stored index is reset to its place.
            // A pair holding index 2 that ends up first becomes index 0, and pairs already in
            // place are reused.
            val updatedList = list.mapIndexed { index, indexedTaskPair ->
                if (index != indexedTaskPair.index) {
                    IndexedTaskPair(
                        index,
                        indexedTaskPair.pickupTask,
                        indexedTaskPair.deliveryTask
                    )
                } else {
                    indexedTaskPair
                }
            }
            // Nodes are rebuilt from the warehouse only when a run sheet is present; otherwise
            // they become an empty list.
            val nodes = state.reorder.runSheet?.let {
                ReorderState.buildNodes(it.warehouse, updatedList)
            } ?: ArrayList()

            return state.copy(
                reorder = state.reorder.copy(
                    isVisible = false,
                    hasChange = false,
                    inprogressOrders = updatedList,
                    nodes = nodes
                ),
                process = state.process.copyWith(visible = true)
            )
        }
        return state
    }

    /**
     * Rearranges the process list to follow the given order ids, keyed by each item's order id.
     */
    private fun updateOrder(state: ShipmentState, inprogressOrderIds: List<String>): ShipmentState {
        val processState = state.process

        // Ids equal to the current process list order leave the state untouched.
        if (inprogressOrderIds == processState.list.map { it.order.orderId }) {
            return state
        }

        // Copied so the in-place reorder does not change the list held by the current state.
        val updatedList = ArrayList(processState.list)
        updatedList.reorderByKeys(
            inprogressOrderIds,
            { it.order.orderId }
        )

        return state.copy(
            process = processState.copyWith(list = updatedList)
        )
    }
}
