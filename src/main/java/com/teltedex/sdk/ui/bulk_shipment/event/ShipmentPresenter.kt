/*
 * Maps bulk-shipment view events to navigation commands, reducer actions or a task-completion
 * request, and folds those actions into ShipmentState's process list. Events pass one at a time
 * from view.actions through toEffect. reduceState then applies parcel and address updates, copying
 * state only when a helper returns a new list instance. An EmptyState event reads the stored
 * process state and, once every order is ready, submits each parcel's outcome through AppSession,
 * bracketed by submitting-indicator signals.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.ParcelStatus
import com.teltedex.sdk.core.model.ResolutionPayload
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.reorder2.ShipmentState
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
import java.util.HashMap

internal class ShipmentPresenter(
    view: ShipmentTags.ActionsProvider,
    storage: StateStore<GlobalState<ShipmentState>>,
    exceptionHandler: CommonExceptionHandler,
    actionHandler: ActionDispatcher?
) : BasePresenter<ShipmentState, ShipmentTags.ActionsProvider>(view, storage, exceptionHandler, actionHandler),
    ShipmentTags.ShipmentCallbacks {

    /**
     * DROP upstream plus flatMap with maxConcurrency 1 handles one effect at a time. View events
     * that arrive while an effect is still running, such as a pending completion request, are
     * discarded rather than queued.
     */
    override fun createInitialActions(): Observable<Signal> = view.actions
        .toFlowable(BackpressureStrategy.DROP)
        .flatMap({ toEffect(it).toFlowable(BackpressureStrategy.ERROR) }, 1)
        .toObservable()

    override fun reduceState(global: ShipmentState, action: Action): ShipmentState = when (action) {
        is ShipmentAction.UpdateParcelAction -> {
            // Identity comparison relies on each helper returning its input list untouched when
            // nothing changes.
            val newList = applyParcelUpdate(global.process.list, action)
            // the update helpers hand back the same list instance when nothing changed
            if (newList !== global.process.list) {
                global.copy(process = global.process.copyWith(list = newList))
            } else {
                global
            }
        }
        is ShipmentAction.SetAddressVisibility -> {
            val list = global.process.list
            // Matches only the first order with this id; -1 means the order is absent and state is
            // kept.
            val index = list.indexOfFirst { it.order.orderId == action.orderId }
            if (index > -1) {
                val orderPair = list[index]
                // Skipping equal values keeps the same state instance, so an unchanged flag causes
                // no state change.
                if (orderPair.isAddressVisible != action.visibility) {
                    val newList = list.toMutableList().apply {
                        this[index] = orderPair.copy(isAddressVisible = action.visibility)
                    }
                    global.copy(process = global.process.copyWith(list = newList))
                } else global
            } else global
        }
        else -> global
    }

    private fun toEffect(event: BulkShipmentEvent): Observable<Signal> {
        return Observable.just<Signal>(when (event) {
            is BulkShipmentEvent.ClickMap -> ShipmentAction.NavigateMap(event.orderId)
            is BulkShipmentEvent.SetAddressVisibility -> ShipmentAction.SetAddressVisibility(event.orderId, event.isVisible)
            is BulkShipmentEvent.ClickCancelDetail -> {
                // 부분 결과 단건 보고사유 수정 요청
                ShipmentAction.NavigateCancelDetail(event.orderId, event.parcelId)
            }
            is BulkShipmentEvent.CheckComplete -> {
                // 오더 내 부분 결과 완료 체크 클릭
                ShipmentAction.UpdateParcelAction(orderId = event.orderId, parcelId = event.parcelId, completed = event.checked)
            }
            is BulkShipmentEvent.CheckCancel -> {
                // Checking a cancel box opens reason selection. Unchecking sends an update with
                // completed=false and null cancel fields, which clears the parcel's cancel reason
                // and its completion.
                if (event.checked) {
                    // 일괄 배송 클릭 - 사유 선택
                    ShipmentAction.NavigateCancelCodeSelect(event.orderId, event.parcelId)
                } else {
                    // 일괄 배송 클릭 - 사유 해제
                    ShipmentAction.UpdateParcelAction(orderId = event.orderId, parcelId = event.parcelId)
                }
            }
            is BulkShipmentEvent.InitialState ->
                ShipmentAction.NavigateBack()
            is BulkShipmentEvent.BulkCheckComplete -> ShipmentAction.UpdateParcelAction(orderId = event.orderId, completed = event.checked)
            is BulkShipmentEvent.EmptyState -> return completeOrderTasks()
        })
    }

    /**
     * Chooses scope by which ids are present: both ids update one parcel, orderId alone updates
     * every parcel of that order, and no orderId updates every parcel of every order, even when a
     * parcelId is given. For example, BulkCheckComplete on order A with checked=true sets
     * completed=true and clears cancel fields on all of A's parcels.
     */
    private fun applyParcelUpdate(
        list: List<OrderWithParcelActionList>,
        action: ShipmentAction.UpdateParcelAction
    ): List<OrderWithParcelActionList> {
        val orderId = action.orderId
        val parcelId = action.parcelId
        return when {
            orderId != null && parcelId != null ->
                updateParcelInOrder(list, orderId, parcelId, action.completed, action.cancelCode, action.cancelReason)
            orderId != null ->
                updateParcel(list, orderId, action.completed, action.cancelCode, action.cancelReason)
            else ->
                updateAllParcels(list, action.completed, action.cancelCode, action.cancelReason)
        }
    }

    private fun updateAllParcels(list: List<OrderWithParcelActionList>, completed: Boolean, cancelCode: CancelReason?, cancelReason: String?): List<OrderWithParcelActionList> {
        var changed = false
        val afterList = list
            .map { orderPair ->
                var orderChanged = false
                // A parcel is replaced only if any of the three fields differs. With
                // completed=true and null cancel fields, a parcel already completed with no reason
                // is kept as the same instance.
                val parcelActions = orderPair.parcelActions.map { parcelPair ->
                    if (
                        (parcelPair.completed != completed) ||
                        parcelPair.cancelCode != cancelCode ||
                        parcelPair.cancelReason != cancelReason
                    ) {
                        orderChanged = true
                        parcelPair.copy(completed = completed, cancelCode = cancelCode, cancelReason = cancelReason)
                    } else parcelPair
                }
                // Keeps untouched orders as the same instances.
                if (orderChanged) {
                    changed = true
                    orderPair.copy(parcelActions = parcelActions)
                } else orderPair
            }
        // Returns the original list when no parcel changed, so reduceState keeps the current
        // state.
        return if (changed) afterList else list
    }

    private fun updateParcel(list: List<OrderWithParcelActionList>, orderId: String, completed: Boolean, cancelCode: CancelReason?, cancelReason: String?): List<OrderWithParcelActionList> {
        val index = list.indexOfFirst { it.order.orderId == orderId }
        // An unknown order id leaves the list as it is.
        val orderPair = list.getOrNull(index) ?: return list
        var changed = false
        val afterParcelActions = orderPair.parcelActions
            .map { parcelPair ->
                if (
                    (parcelPair.completed != completed) ||
                    parcelPair.cancelCode != cancelCode ||
                    parcelPair.cancelReason != cancelReason
                ) {
                    changed = true
                    parcelPair.copy(completed = completed, cancelCode = cancelCode, cancelReason = cancelReason)
                } else parcelPair
            }
        // Copies the list and swaps only the changed order; otherwise the same list is returned.
        return if (changed) {
            list.toMutableList().apply {
                this[index] = orderPair.copy(parcelActions = afterParcelActions)
            }
        } else list
    }

    private fun updateParcelInOrder(list: List<OrderWithParcelActionList>, orderId: String, parcelId: String, completed: Boolean, cancelCode: CancelReason?, cancelReason: String?): List<OrderWithParcelActionList> {
        val orderIndex = list.indexOfFirst { it.order.orderId == orderId }
        val orderPair = list.getOrNull(orderIndex) ?: return list
        val parcelActions = orderPair.parcelActions
        val parcelIndex = parcelActions.indexOfFirst { it.parcel.id == parcelId }
        // Returns the input list if either id is not found.
        val parcelPair = parcelActions.getOrNull(parcelIndex) ?: return list
        val afterParcelActions = parcelActions.toMutableList()
            .apply {
                // Replaces the parcel without comparing values, so a found parcel always yields a
                // new list and a new state, even when nothing differs.
                this[parcelIndex] = parcelPair.copy(completed = completed, cancelCode = cancelCode, cancelReason = cancelReason)
            }
        val afterOrderPair = orderPair.copy(parcelActions = afterParcelActions)
        return list.toMutableList().apply { this[orderIndex] = afterOrderPair }
    }

    /**
     * Builds the submission from storage's current state, not from the event, so it reflects every
     * update reduced so far.
     */
    private fun completeOrderTasks(): Observable<Signal> {
        val processState = storage.state.subState?.process

        // A missing sub-state or any unhandled order makes the condition false and leads to the
        // empty result below.
        if (processState?.allReady == true) {

            // Keys payloads by pickup task id; if two orders share a task id, the later order
            // overwrites the earlier one in the map.
            val orderTasks: Map<String, ResolutionPayload> = processState.list
                .associateTo(HashMap<String, ResolutionPayload>()) { orderPair ->
                    val task = orderPair.order.pickupTask
                    val parcelResolutions = orderPair.parcelActions.associateTo(HashMap<String, ParcelStatus>()) { parcelPair ->
                        val parcelId = parcelPair.parcel.id
                        // A completed parcel is sent as out for delivery; any other parcel is sent
                        // as cancelled with its stored code and reason.
                        val parcelStatus = if (parcelPair.completed) {
                            ParcelStatus(DeliveryStatus.OUT_FOR_DELIVERY)
                        } else {
                            ParcelStatus(DeliveryStatus.CANCELLED, parcelPair.cancelCode!!, parcelPair.cancelReason)
                        }
                        parcelId to parcelStatus
                    }
                    val resolutionPayload = ResolutionPayload(parcelResolutions)
                    task.taskId to resolutionPayload
                }

            // Emits the show-submitting signal first, then runs the request. On success it emits
            // hide plus Init, and on failure hide plus a tagged StateError.
            return AppSession.completeTasksRequest(orderTasks)
                .toSingle()
                .toObservable()
                .flatMap(CompletionMapper)
                .onErrorResumeNext(ErrorMapper)
                .startWith(
                    UiEvent.SetSubmitting
                        .show(
                            title = getString(BulkShipmentResources.strings.vt__order_list__shipping__title),
                            message = getString(BulkShipmentResources.strings.vt__order_list__shipping__msg)
                        )
                )
        }
        // Emits nothing when the orders are not all ready, so the screen stays as it is.
        return Observable.empty()
    }
}
