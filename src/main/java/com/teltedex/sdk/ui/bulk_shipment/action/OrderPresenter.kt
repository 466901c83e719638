/*
 * Turns the user's actions on an order into Signals and folds the order-related ones into
 * OrderState. createInitialActions takes actions from the view's actions2 stream and handles them
 * one at a time. mapAction sends each action to a navigation signal, a parcel update, or a network
 * flow (loadOrderAndRunSheet, loadRunSheet, completeTaskAndNotify). The network flows bracket
 * their requests with loading or submitting signals, and they turn most failures into StateError
 * signals. reduceState then applies SetOrder, UpdateParcelAction, SetLoading and SetError. Dismiss
 * reads the current store state, so the summary it builds reflects every earlier parcel update.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.core.VroongTmsError.ErrorType
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.ParcelStatus
import com.teltedex.sdk.core.model.ResolutionPayload
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.action.Action.*
import com.teltedex.sdk.ui.bulk_shipment.action.CancelCompleteContract.Companion.cancelOrderTag
import com.teltedex.sdk.ui.bulk_shipment.action.CancelCompleteContract.Companion.refreshTag
import com.teltedex.sdk.ui.bulk_shipment.action.CancelCompleteContract.Companion.submitOrderTag
import com.teltedex.sdk.ui.bulk_shipment.action.CancelCompleteContract.Presenter
import com.teltedex.sdk.ui.bulk_shipment.action.CancelCompleteContract.View2
import com.teltedex.sdk.ui.bulk_shipment.action.BulkShipmentAction.*
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action as Action2
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent.SetSubmitting
import com.teltedex.sdk.ui.common.component.state.UiEvent.Toast as Toast2
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients
import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.RequestRxAdapter
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Observable.empty
import io.reactivex.Observable.just
import io.reactivex.Single.zip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class OrderPresenter(
  view: View2,
  storage: StateStore<GlobalState<OrderState>>,
  exceptionHandler: CommonExceptionHandler,
  actionDispatcher: ActionDispatcher?
) : BasePresenter<OrderState, View2>(view, storage, exceptionHandler, actionDispatcher),
  Presenter {

  override fun createInitialActions(): Observable<Signal> {
    // The flatMap has a maxConcurrency of 1, so it requests only one action at a time. With the
    // DROP strategy, any action the view emits while an earlier action's signals are still running
    // is discarded. Each inner stream uses ERROR, so it fails with MissingBackpressureException if
    // it emits beyond downstream demand.
    return view.actions2
        .toFlowable(BackpressureStrategy.DROP)
        .flatMap({ action -> mapAction(action).toFlowable(BackpressureStrategy.ERROR) }, 1)
        .toObservable()
  }

  private fun mapAction(action: Action): Observable<Signal> {
    return when (action) {
      is Refresh -> loadOrderAndRunSheet(action)
      is CheckRunSheetRemoved -> loadRunSheet(action)
      is CheckParcelComplete -> just(UpdateParcelAction(action.parcelId, action.checked))
      is CheckParcelCancel -> {
        // Checking cancel does not record anything yet; it first opens code selection, and
        // SetParcelCancelCode stores the choice later. Unchecking clears completed, the code and
        // the reason together.
        if (action.checked) just(NavigateCancelCodeSelection(action.parcelId))
        else just(UpdateParcelAction(action.parcelId, false, null, null))
      }
      is SetParcelCancelCode -> just(
          UpdateParcelAction(action.parcelId, false, action.cancelCode, action.cancelReason)
      )
      is ClickParcelCancelDetail -> just(NavigateCancelDetail(action.parcelId))
      is Dismiss -> {
        // If there is no sub-state or no order loaded, Dismiss emits nothing. If every parcel has
        // a reason, it goes home; otherwise it navigates to the completion summary built from the
        // current parcelActions.
        val state = storage.state.subState ?: return empty()
        val order = state.order ?: return empty()
        if (state.allHaveReason) just(NavigateHome())
        else just(buildRunSheetState(order, state.parcelActions))
      }
      is CallPhone -> just(NavigateCall(action.number))
      is SendSms -> just(NavigateSms(action.taskId, action.number))
      is Close -> just(NavigateBack())
      is CancelOrder -> cancelOrder(action.taskId, action.resolution, action.clientPhoneNumber)
      is CompleteOrder -> completeOrder(action.taskId, action.resolution, action.clientPhoneNumber)
    }
  }

  /**
   * Only these four signals change the state; any other Action2 leaves it as it is.
   */
  override fun reduceState(global: OrderState, action: Action2): OrderState = when (action) {
    is SetOrder -> run {
      var newState = global
      // A null index keeps the previous one, but a non-null index is stored even when it is -1
      // from loadOrderAndRunSheet.
      action.index?.let { newState = newState.copy(index = it) }
      newState = newState.withOrder(action.order)
      newState
    }
    is UpdateParcelAction -> {
      val orderItems = updateOrderItem(global.parcelActions, action.parcelId, action.completed,
          action.cancelCode, action.cancelReason)
      // updateOrderItem returns the same list instance when no parcel matches, so the reference
      // check avoids creating a new state in that case.
      if (orderItems !== global.parcelActions) global.copy(parcelActions = orderItems) else global
    }
    is SetLoading -> global.copy(loading = action.loading)
    is SetError -> global.copy(
        error = action.error
    )
    else -> global
  }

  /**
   * Both a pickup and a delivery task must exist, or the !! throws. Only actionable parcels that
   * are completed or carry a cancel code become entries, and completed is checked first. For
   * example, an actionable parcel with completed=false and a code becomes CANCELLED with that code
   * and reason. A non-actionable parcel is skipped.
   */
  private fun buildRunSheetState(order: Order, groups: List<ParcelAction>): Signal {
    val pickupTask = order.tasks.firstOrNull { it.taskType == TaskType.PICKUP }!!
    val deliveryTask = order.tasks.firstOrNull { it.taskType == TaskType.DELIVERY }!!
    val updatedAlternativeRecipients = AlternativeRecipients(pickupTask, ArrayList()).also { it.entries.addAll(
        groups.mapNotNull { item ->
          val parcel = item.parcel
          val parcelStatus: ParcelStatus? = when {
            item.isActionable && item.completed -> ParcelStatus(DeliveryStatus.COMPLETED)
            item.isActionable && item.cancelCode != null -> ParcelStatus(DeliveryStatus.CANCELLED,
                item.cancelCode, item.cancelReason)
            else -> null
          }
          parcelStatus?.let { status -> RecipientEntry(parcel, status) }
        }) }
    return NavigateOrderComplete(listOf(updatedAlternativeRecipients), deliveryTask)
  }

  private fun updateOrderItem(list: List<ParcelAction>, id: String, completed: Boolean,
      code: CancelReason?, reason: String?): List<ParcelAction> {
    // A missing id gives -1, and getOrNull(-1) is null, so the original list comes back unchanged.
    // Otherwise the item is replaced in a copy, leaving the caller's list untouched.
    val found = list.indexOfFirst { item -> item.parcel.id == id }
    val item = list.getOrNull(found) ?: return list
    return ArrayList(list).also { orders -> orders[found] = item.copy(completed = completed, cancelCode = code, cancelReason = reason) }
  }

  private fun loadOrderAndRunSheet(action: Refresh): Observable<Signal> {
    // zip emits only after both the order and the run sheet arrive, and an error from either fails
    // the whole load.
    return zip(
        RequestRxAdapter.toSingle(AppSession.orderRequest(action.orderId)),
        UiHelper.fetchRunSheet(action.runSheetId),
        BiFunction<Order, RunSheet, SetOrder> { order, runSheet ->
          val tasks = runSheet.tasks
          val deliveryTasks = tasks.filter { it.taskType == TaskType.DELIVERY && it.taskStatus.todo() }
          // The position is counted among the run sheet's to-do delivery tasks only. For example,
          // if those tasks belong to orders [A, B, C] and the orderId is B, the position is 1. If
          // the order is absent, the position is -1.
          val orderPosition = deliveryTasks.indexOfFirst { it.orderId == action.orderId }
          SetOrder(order, orderPosition)
        })
        .toObservable()
        .observeOn(view.uiScheduler)
        .flatMap { setOrder ->
          just<Signal>(SetLoading(false), SetError(null), // Clear potential errors
              setOrder)
        }
        .startWith(SetLoading(true))
        // On error, unset the loading flag and report the error under the refresh tag
        .onErrorResumeNext(Function<Throwable, Observable<Signal>> { error ->
          val result = mutableListOf<Signal>(
              SetLoading(loading = false),
              StateError(error, refreshTag)
          )
          // A concurrent login error is not kept as the screen's error
          if (error !is VroongTmsException || error.error.type != ErrorType.CONCURRENT_LOGIN)
            result.add(SetError(error))
          Observable.fromIterable(result)
        })
  }

  /**
   * The fetched run sheet is discarded, so this emits no signals. With no error handler here, a
   * failure propagates out through the stream from createInitialActions.
   */
  private fun loadRunSheet(action: CheckRunSheetRemoved): Observable<Signal> {
    return UiHelper.fetchRunSheet(action.runSheetId)
        .ignoreElement()
        .toObservable<Signal>()
  }

  private fun cancelOrder(taskId: String, resolution: ResolutionPayload,
      clientPhoneNumber: String): Observable<Signal> {
    // The submitting dialog is shown before the request starts. completeTaskAndNotify hides it on
    // both success and failure.
    return completeTaskAndNotify(taskId, resolution, clientPhoneNumber,
        getString(R.string.vt__order__cancelled_toast__text),
        cancelOrderTag)
        .startWith(SetSubmitting.show(getString(R.string.vt__order__cancel_order__submitting__title),
            getString(R.string.vt__order__cancel_order__submitting__msg)))
  }

  private fun completeOrder(taskId: String, resolution: ResolutionPayload,
      clientPhoneNumber: String): Observable<Signal> {
    return completeTaskAndNotify(taskId, resolution, clientPhoneNumber,
        getString(R.string.vt__order__completed_toast__text),
        submitOrderTag)
        .startWith(SetSubmitting.show(getString(R.string.vt__order__complete_order__submitting__title),
            getString(R.string.vt__order__complete_order__submitting__msg)))
  }

  private fun completeTaskAndNotify(taskId: String, resolution: ResolutionPayload,
      clientPhoneNumber: String, toastText: String, tag: String): Observable<Signal> {
    // Results are handled on the computation looper because the SMS lookup queries the database.
    // Only afterwards do they move to the view's scheduler.
    return RequestRxAdapter.toSingle(AppSession.completeTaskRequest(taskId, resolution))
        .toObservable()
        .observeOn(AndroidSchedulers.from(AppSession.computationLooper))
        .flatMap {
          // The SMS suggestion is offered only when remote config enables presets and no SMS is
          // stored for this task. Otherwise the flow goes straight to NavigateDefault without a
          // toast.
          val showSmsSuggestion = AppSession.remoteConfig.isUseSmsPreset && AppSession.database.smsDao.findByTaskId(taskId).isEmpty()
          val result = mutableListOf<Signal>(
            SetSubmitting.HIDDEN
          )
          if (showSmsSuggestion) {
            // The order returned by the request replaces the stored order before the toast and the
            // suggestion screen are shown.
            result.add(SetOrder(it))
            result.add(Toast2(text = toastText))
            result.add(NavigateSmsSuggestion(taskId, clientPhoneNumber))
          } else {
            result.add(NavigateDefault())
          }
          Observable.fromIterable(result)
        }
        .observeOn(view.uiScheduler)
        .onErrorResumeNext(Function<Throwable, Observable<Signal>> { just<Signal>(SetSubmitting.HIDDEN, StateError(it, tag)) })
  }
}
