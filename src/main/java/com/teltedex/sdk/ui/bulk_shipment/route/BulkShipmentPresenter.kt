/*
 * Turns RouteEvent intents from the view into state actions and folds them into MapState for the
 * route map. createInitialActions merges two streams: LoadRunSheet events go through eventSubject
 * and load one at a time, while every other event goes straight to mapIntent. reduceState applies
 * each action and keeps the order selector, the order detail and the selected order consistent
 * with each other.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.Signal as StateEvent
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

class BulkShipmentPresenter(
    view: BulkShipmentContract.View2,
    storage: StateStore<GlobalState<MapState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<MapState, BulkShipmentContract.View2>(
    view, storage, exceptionHandler, actionDispatcher
), BulkShipmentContract.Presenter {

    /**
     * Only LoadRunSheet events are pushed here. Observable.merge subscribes to this branch before
     * view.intents(), so the subject already has a subscriber when the first event arrives.
     */
    private val eventSubject =
        PublishSubject.create<RouteEvent>()

    override fun createInitialActions(): Observable<StateEvent> {

        // Example: while load A runs, loads B and C arrive. flatMap allows only one inner stream,
        // so no request is outstanding and DROP discards B and C; the next load can start only
        // after A completes.
        return Observable.merge(
            // Run sheet loads are handled one at a time; events arriving meanwhile are dropped
            eventSubject.toFlowable(BackpressureStrategy.DROP)
                .flatMap({ mapIntent(it).toFlowable(BackpressureStrategy.ERROR) }, 1)
                .toObservable(),

            view.intents().flatMap { fit ->
                when(fit){
                    is RouteEvent.LoadRunSheet->{
                        // Rerouting LoadRunSheet through eventSubject puts it under the
                        // one-at-a-time rule. The empty result keeps this branch from also
                        // emitting for the same event.
                        eventSubject.onNext(fit)
                        Observable.empty<StateEvent>()
                    }
                    else->mapIntent(fit)
                }
            }

        )
    }

    /**
     * StartRoute, StopRoute and UpdateCurrLatLng each map to one action wrapped by
     * Observable.just. The other branches return their own stream early, so the value of the when
     * is used only for those three.
     */
    private fun mapIntent(e: RouteEvent): Observable<StateEvent> {
        return Observable.just(
            when (e) {
                is RouteEvent.StartRoute->BulkShipmentAction.SetOrderSelectorVisibility(false)
                is RouteEvent.StopRoute->BulkShipmentAction.SetOrderDetailVisibility(false)
                is RouteEvent.UpdateCurrLatLng -> BulkShipmentAction.UpdateCurrLatLng(e.latLng)
                is RouteEvent.ClickOrder ->{
                    return showOrderDetail(e)
                }
                is RouteEvent.ClickNode ->{
                    return selectOrder(e)
                }
                is RouteEvent.ReloadRoute->{
                    return reloadRoute(e)
                }
                is RouteEvent.LoadRunSheet->{
                    return loadRunSheet(e)
                }
                is RouteEvent.CheckRunSheetRemoved-> {
                    return reloadRunSheet(e)
                }
            }
        )
    }

    /**
     * ClearSelection comes before SetUserEverTouchedMap(true), so the reducer first resets the
     * selector, the detail and the selection, and then marks the map as touched.
     */
    private fun reloadRoute(event: RouteEvent.ReloadRoute): Observable<StateEvent> {
        return Observable.just(
            // cleanup
            BulkShipmentAction.ClearSelection(),
            BulkShipmentAction.SetUserEverTouchedMap(true)
        )
    }

    /**
     * The order is set before the detail is shown, so the reducer selects its orderId first and
     * then hides any open selector without clearing that selection.
     */
    private fun showOrderDetail(event: RouteEvent.ClickOrder): Observable<StateEvent> {
        return Observable.just(
            BulkShipmentAction.SetOrderDetailOrder(
                event.order
            ),
            BulkShipmentAction.SetOrderDetailVisibility(
                true
            )
        )
    }

    /**
     * A warehouse node, an indexed node with no orders, or any other node type emits nothing. One
     * order opens the detail, and two or more open the selector. Example: a node with 3 orders
     * selects the first order's id through SetOrderSelectorNode, and
     * SetOrderSelectorVisibility(true) then hides any open detail.
     */
    private fun selectOrder(event: RouteEvent.ClickNode): Observable<StateEvent> {

        return when(val nodeModel =event.node){
            is RouteNode.WarehouseNode->Observable.empty()
            is RouteNode.IndexedOrderNode->{
                when(nodeModel.indexedOrders.size){
                    0-> Observable.empty()
                    1->{
                        Observable.just(
                            BulkShipmentAction.SetOrderDetailOrder(
                                nodeModel.indexedOrders[0]
                            ),
                            BulkShipmentAction.SetOrderDetailVisibility(
                                true
                            )
                        )
                    }else->{
                        Observable.just(
                            BulkShipmentAction.SetOrderSelectorNode(
                                nodeModel
                            ),
                            BulkShipmentAction.SetOrderSelectorVisibility(
                                true
                            )
                        )
                    }
                }

            }
            is RouteNode.OrderNode->{
                // An order node carries a single indexedOrder, so it takes the same path as the
                // one-order case above.
                Observable.just(
                    BulkShipmentAction.SetOrderDetailOrder(
                        nodeModel.indexedOrder
                    ),
                    BulkShipmentAction.SetOrderDetailVisibility(
                        true
                    )
                )
            }
            else->Observable.empty()
        }

    }

    /**
     * startWith emits SetLoading(true) first. On success the stream then emits SetLoading(false),
     * SetRunSheet and SetError(null). On failure it emits the same three with a null run sheet and
     * the throwable, plus a StateError tagged with refreshTag. Because the failure becomes
     * actions, the stream completes normally and the single-load branch keeps accepting later
     * loads.
     */
    private fun loadRunSheet(e: RouteEvent.LoadRunSheet): Observable<StateEvent> {
        return UiHelper.fetchRunSheet(e.runSheetId)
            .toObservable()
            .flatMap<StateEvent> {
                Observable.just<Action>(
                    BulkShipmentAction.SetLoading(
                        false
                    ),
                    BulkShipmentAction.SetRunSheet(it),
                    BulkShipmentAction.SetError(
                        null
                    )
                )
            }
            .onErrorResumeNext(Function<Throwable, Observable<StateEvent>> { throwable ->
                Observable.just(
                    BulkShipmentAction.SetLoading(
                        false
                    ),
                    BulkShipmentAction.SetRunSheet(
                        null
                    ),
                    BulkShipmentAction.SetError(
                        throwable
                    ),
                    StateError(
                        throwable,
                        BulkShipmentContract.refreshTag
                    )
                )
            })
            .startWith(
                BulkShipmentAction.SetLoading(
                    true
                )
            )

    }

    /**
     * The fetch runs only for its effect. ignoreElement discards the run sheet, so this stream
     * emits no actions.
     */
    private fun reloadRunSheet(it: RouteEvent.CheckRunSheetRemoved): Observable<StateEvent> {
        return UiHelper.fetchRunSheet(it.runSheetId)
            .ignoreElement()
            .toObservable()
    }

    override fun reduceState(global: MapState, action: Action): MapState {
        // Each branch returns a copy, or the same instance when nothing changes, and unmatched
        // actions leave the state as is. SetOrderDetailOrder also selects the order's orderId, or
        // clears the selection when the order is null.
        return when (action) {
            is BulkShipmentAction.SetRunSheet -> global.fromRunSheet(
                action.runSheet
            )
            is BulkShipmentAction.SetOrderDetailOrder->global.copy(
                orderDetail = global.orderDetail.copy(
                    order = action.indexedOrder
                )
            ).selectOrder(action.indexedOrder?.orderId)
            is BulkShipmentAction.SetOrderDetailVisibility->{
                // Equal visibility returns the state untouched, so a repeated show or hide neither
                // moves the selector nor clears the selection.
                if (global.orderDetail.isVisible == action.isVisible) {
                    return global
                }
                val orderDetail = global.orderDetail.copy(
                    isVisible = action.isVisible
                )
                var orderSelector = global.orderSelector
                var isResetSelectedOrder = false
                // Hiding the detail while the selector still holds a node brings the selector back
                // and keeps the selection. Showing the detail hides an open selector and also
                // keeps it. Hiding with no node clears the selection. Example: on a 3-order node
                // the user opens one order and then closes it, and the selector reappears with
                // that order still selected.
                if (!action.isVisible && orderSelector.node != null) {
                    // show back
                    isResetSelectedOrder = false
                    orderSelector = orderSelector.copy(
                        isVisible = true
                    )
                } else if (action.isVisible) {
                    isResetSelectedOrder = if(!orderSelector.isVisible){
                        false
                    }else {
                        orderSelector = orderSelector.copy(
                            isVisible = false
                        )
                        false
                    }
                } else{
                    isResetSelectedOrder = true
                }
                val s = global.copy(
                    orderSelector = orderSelector,
                    orderDetail = orderDetail
                )
                if(isResetSelectedOrder) s.selectOrder(null) else s
            }
            is BulkShipmentAction.SetOrderSelectorNode->global.copy(
                orderSelector = global.orderSelector.copy(
                    node = action.node
                )
            ).selectOrder(action
                .node
                ?.indexedOrders
                ?.firstOrNull()
                ?.orderId
            )
            is BulkShipmentAction.SetOrderSelectorVisibility->{
                // Equal visibility returns the state untouched, so a repeated show does not close
                // the detail again.
                if (global.orderSelector.isVisible == action.isVisible) {
                    return global
                }
                var orderSelector = global.orderSelector.copy(
                    isVisible = action.isVisible
                )
                var orderDetail = global.orderDetail
                // Showing the selector closes the detail, drops its order and keeps the selection
                // made by SetOrderSelectorNode. Hiding the selector drops its node and clears the
                // selection, which also stops a later SetOrderDetailVisibility(false) from
                // bringing the selector back.
                if(action.isVisible){
                    //  自動的にオーダーデッテイルは消す
                    orderDetail = orderDetail.copy(
                        isVisible = false,
                        order = null
                    )
                }else{
                    orderSelector = orderSelector.copy(
                        node = null
                    )
                }

                val s = global.copy(
                    orderSelector = orderSelector,
                    orderDetail = orderDetail
                )
                if(action.isVisible) s else s.selectOrder(null)
            }
            is BulkShipmentAction.ClearSelection->global.copy(
                orderSelector = MapState.OrderSelector(),
                orderDetail = MapState.OrderDetail()
            ).selectOrder(null)
            is BulkShipmentAction.SetLoading->global.copy(
                loading = action.loading
            )
            is BulkShipmentAction.SetError->global.copy(
                error = action.error
            )
            is BulkShipmentAction.UpdateCurrLatLng->{
                // Equal positions return the same instance, so a repeated location fix leaves the
                // state object unchanged.
                if(global.currLatLng == action.latLng){
                    global
                }else{
                    global.copy(
                        currLatLng = action.latLng
                    )
                }
            }
            is BulkShipmentAction.SetUserEverTouchedMap->{
                // Same guard as the location case: an unchanged flag returns the same instance.
                if(global.userEverTouchedMap == action.touched){
                    global
                }else{
                    global.copy(
                        userEverTouchedMap = action.touched
                    )
                }
            }
            else -> global
        }

    }
}
