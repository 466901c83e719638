/*
 * Drives the bulk-shipment order list by turning view events into signals that reduceState folds
 * into OrderListState. Refresh and cancel events are relayed through actionSubject and handled one
 * at a time, while every other event is routed immediately. A cached run-sheet load runs on the
 * database looper and is cut short through cacheCancelSubject once a server fetch succeeds.
 * Cancelling or completing an order sends one resolution per out-for-delivery parcel, then checks
 * on the database looper whether to offer an SMS suggestion.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.core.model.ParcelStatus
import com.teltedex.sdk.core.model.ResolutionPayload
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.toSingle

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import java.util.HashMap

internal class OrderListPresenter(
    view: OrderListContract.OrderListActions,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<OrderListState, OrderListContract.OrderListActions>(
    view,
    storage,
    exceptionHandler,
    actionDispatcher
), OrderListContract.OrderListMarker {

    /**
     * Funnel for Refresh and CancelOrder events, so they enter the serialized pipeline in
     * createInitialActions instead of the direct flatMap.
     */
    private val actionSubject =
        PublishSubject.create<OrderListEvent>()
    /**
     * Emits when a server fetch of run sheets succeeds, and loadRunSheetsCached stops on it, so a
     * cache load still pending is dropped.
     */
    private val cacheCancelSubject = PublishSubject.create<Unit>()

    /**
     * Refresh and CancelOrder only feed actionSubject and yield nothing directly; their signals
     * come out of the first merged branch. Other events, CompleteOrder included, are routed at
     * once and may run concurrently.
     */
    override fun createInitialActions(): Observable<Signal> = view.actions.let { viewEvent ->
        Observable.merge(
            // Refresh and cancel run one at a time; events arriving while one is in flight are dropped
            actionSubject.toFlowable(BackpressureStrategy.DROP)
                .flatMap({ routeAction(it).toFlowable(BackpressureStrategy.ERROR) }, 1)
                .toObservable(),

            viewEvent.flatMap { event -> when (event) {
                is OrderListEvent.Refresh -> actionSubject.onNext(event).let { Observable.empty<Signal>() }
                is OrderListEvent.CancelOrder -> actionSubject.onNext(event).let { Observable.empty<Signal>() }
                else -> routeAction(event)
            }}
        )
    }

    /**
     * Only three actions change state, and every other action returns it unchanged. For
     * SetRunSheets a null selectedRunSheetId falls back to the current selection's id, e.g. with
     * sheet "A" selected, withRunSheets receives "A".
     */
    override fun reduceState(global: OrderListState, action: Action) =
        if (action is OrderListAction.SetLoading) {
            global.copy(loading = action.loading)
        } else if (action is OrderListAction.SetRunSheets) {
            global.withRunSheets(action.runSheets, action.selectedRunSheetId ?: global.selectedRunSheet?.runSheetId)
        } else if (action is OrderListAction.SetSelectedRunSheet) {
            global.selectRunSheet(action.id)
        } else global

    private fun routeAction(event: OrderListEvent): Observable<Signal> = when (event) {
        is OrderListEvent.Refresh -> fetchRunSheets(event)
        is OrderListEvent.CancelOrder -> cancelOrders(event)
        is OrderListEvent.CompleteOrder -> completeOrders(event)
        is OrderListEvent.SelectRunSheet -> emitActions(event)
        is OrderListEvent.LoadFromCache -> loadRunSheetsCached(event)
        is OrderListEvent.Initialize -> Observable.just<Signal>(OrderListAction.NavigateHome())
        is OrderListEvent.ChangeRunSheet -> Observable.just<Signal>(OrderListAction.ShowRunSheetSelector())
        is OrderListEvent.UpdateFromCache -> Observable.just<Signal>(OrderListAction.SetRunSheets(event.runSheets))
    }

    // Cached run sheets are discarded once fresh ones arrive from the server
    private fun loadRunSheetsCached(event: OrderListEvent.LoadFromCache): Observable<Signal> =
        Single.fromCallable(RunSheetSupplier)
            .subscribeOn(AndroidSchedulers.from(AppSession.databaseLooper))
            .map<Signal>(RunSheetActionMapper(event))
            .toObservable()
            .takeUntil(cacheCancelSubject)

    /**
     * Shows the loading indicator first unless the refresh is silent. On success it cancels any
     * pending cache load and ends loading; the fetched list produces no signal here. Because
     * startWith sits before onErrorResumeNext, a failure after SetLoading(true) still gets
     * SetLoading(false) from ListErrorMapper.
     */
    private fun fetchRunSheets(event: OrderListEvent.Refresh): Observable<Signal> = AppSession.listRunSheetsRequest()
        .toSingle()
        .toObservable()
        .observeOn(view.uiScheduler)
        .doOnNext { cacheCancelSubject.onNext(Unit) }
        .flatMap(LoadingStateMapper(event))
        .run { if (event.silent) this else this.startWith(OrderListAction.SetLoading(true)) }
        .onErrorResumeNext(ListErrorMapper(event))

    private fun cancelOrders(event: OrderListEvent.CancelOrder): Observable<Signal> {
        val task = event.order
        // Keys are parcel ids, and only parcels still out for delivery are resolved, so a task
        // with none sends an empty payload.
        val resolutions = HashMap<String, ParcelStatus>()
        event.order
            .deliveryTask.parcels
            .forEach {
                if (it.parcelStatus.type == DeliveryStatus.OUT_FOR_DELIVERY) {

                    // A cancel code or reason already on the parcel wins over the event's. For
                    // example, a parcel with a null code but its own reason keeps that reason and
                    // takes the event's code.
                    resolutions[it.id] = ParcelStatus(
                        DeliveryStatus.CANCELLED,
                        it.parcelStatus.cancelCode ?: event.cancelCode,
                        it.parcelStatus.cancelReason ?: event.reason
                    )
                }
            }
        // The submitting dialog is emitted before the request starts; on failure the error mapper
        // hides it and resets the swiped row.
        return completeDeliveryTask(task, ResolutionPayload(resolutions))
            .onErrorResumeNext(CancelOrderErrorMapper(event))
            .startWith(
                UiEvent.SetSubmitting.show(
                    getString(BulkShipmentResources.string.vt__order_list__cancel_order__title),
                    getString(BulkShipmentResources.string.vt__order_list__cancel_order__msg)
                )
            )
    }

    private fun completeOrders(event: OrderListEvent.CompleteOrder): Observable<Signal> {
        val task = event.order
        val resolutions = HashMap<String, ParcelStatus>()
        event.order
            .deliveryTask.parcels
            .forEach {
                if (it.parcelStatus.type == DeliveryStatus.OUT_FOR_DELIVERY) {
                    resolutions[it.id] = ParcelStatus(DeliveryStatus.COMPLETED, null, null)
                }
            }
        // Same order as cancelOrders: the dialog comes first, then either the success or the error
        // signals.
        return completeDeliveryTask(task, ResolutionPayload(resolutions))
            .onErrorResumeNext(CompleteOrderErrorMapper(event))
            .startWith(
                UiEvent.SetSubmitting.show(
                    getString(BulkShipmentResources.string.vt__order_list__complete_order__title),
                    getString(BulkShipmentResources.string.vt__order_list__complete_order__msg)
                )
            )
    }

    /**
     * The filter runs on the database looper because it queries the SMS store. The result then
     * moves back to the UI scheduler before SmsSuggestionMapper builds signals.
     */
    private fun completeDeliveryTask(order: TaskPair, resolutions: ResolutionPayload): Observable<Signal> =
        AppSession.completeTaskRequest(order.deliveryTask.taskId, resolutions)
            .toSingle()
            .toObservable()
            .observeOn(AndroidSchedulers.from(AppSession.databaseLooper))
            .map(CompletableTaskFilter(order))
            .observeOn(view.uiScheduler)
            .flatMap(SmsSuggestionMapper(order))

    /**
     * SetSelectedRunSheet is always emitted before the optional FocusOrder in the resulting
     * stream.
     */
    private fun emitActions(event: OrderListEvent.SelectRunSheet): Observable<Signal> = mutableListOf<Action>().also { list ->
        list.add(OrderListAction.SetSelectedRunSheet(event.runSheetId))
        event.focusOrderId?.let { list.add(OrderListAction.FocusOrder(it)) }
    }.let { Observable.fromIterable(it) }

}
