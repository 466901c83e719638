/*
 * Turns the view's ShipmentInfoAction stream into signals and folds ReduceActions into
 * ShipmentInfoState. Reset becomes a no-op command and SetAddressVisibility becomes a reduce
 * action. LoadRunSheet fetches the run sheet while setting the loading flag, and ends with either
 * the result or the error stored in state. CheckRunSheetRemoved runs the same fetch but passes on
 * only its completion or error. reduceState applies one action at a time and returns a copy when
 * something changes.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.list.ShipmentInfoState as BulkShipmentState
import com.teltedex.sdk.ui.bulk_shipment.list.BulkShipmentContract.BulkShipmentContractPresenter
import com.teltedex.sdk.ui.bulk_shipment.list.BulkShipmentContract.BulkShipmentContractView
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class BulkShipmentPresenter(
  view: BulkShipmentContractView,
  storage: StateStore<GlobalState<BulkShipmentState>>,
  exceptionHandler: CommonExceptionHandler,
  actionDispatcher: ActionDispatcher?
) : BasePresenter<BulkShipmentState, BulkShipmentContractView>(
  view,
  storage,
  exceptionHandler,
  actionDispatcher
),
  BulkShipmentContractPresenter {

  /**
   * flatMap merges the inner streams, so fetches run concurrently and their signals can
   * interleave; a second LoadRunSheet does not cancel the first.
   */
  override fun createInitialActions(): Observable<Signal> {
    return view.actions
      .flatMap {
        when (it) {
          is ShipmentInfoAction.Reset ->
            Observable.just<Action>(UiEvent.NoOpCommand())

          is ShipmentInfoAction.SetAddressVisibility ->
            Observable.just<Action>(ReduceAction.SetAddressVisibility(it.orderId, it.isVisible))

          is ShipmentInfoAction.LoadRunSheet -> fetchWithLoading(it)

          is ShipmentInfoAction.CheckRunSheetRemoved -> fetch(it)
        }
      }
  }

  /**
   * ignoreElement drops the fetched RunSheet, so success changes no state, while a failure still
   * reaches the outer stream as an error.
   */
  private fun fetch(action: ShipmentInfoAction.CheckRunSheetRemoved): Observable<Signal> {
    return UiHelper.fetchRunSheet(action.runSheetId)
      .ignoreElement()
      .toObservable<Signal>()
  }

  /**
   * startWith emits SetLoading(true) before the fetch result; onErrorResumeNext replaces a failure
   * with ErrorResultMapper's actions, so this inner stream completes instead of failing.
   */
  private fun fetchWithLoading(action: ShipmentInfoAction.LoadRunSheet): Observable<Signal> {
    return UiHelper.fetchRunSheet(action.runSheetId)
      .toObservable()
      .flatMap(FetchResultMapper.instance)
      .onErrorResumeNext(ErrorResultMapper.instance)
      .startWith(ReduceAction.SetLoading(true))
  }

  /**
   * Any action other than the four ReduceAction cases, such as UiEvent.NoOpCommand, returns global
   * as the same instance.
   */
  override fun reduceState(
    global: BulkShipmentState,
    action: Action
  ): BulkShipmentState {
    var state = global
    when (action) {
      is ReduceAction.SetAddressVisibility -> {
        // Targets the first result whose orderId matches; when none matches, index is -1 and the
        // action changes nothing.
        val index = state.results.indexOfFirst { it.order.orderId == action.orderId }

        if (index > -1) {
          val newOrder = state.results[index]
          // If the visibility is already equal, for example true set to true, no list or state
          // copy is made.
          if (newOrder.isAddressVisible != action.visibility) {
            // immutable instance replace
            val newOrders = ArrayList(state.results)
            newOrders[index] = newOrder.copy(isAddressVisible = action.visibility)
            state = state.copy(results = newOrders)
          }
        }
      }

      is ReduceAction.SetRunSheet -> state =
          state.withRunSheet(action.runSheet)

      is ReduceAction.SetLoading -> state =
          state.copy(loading = action.loading)

      is ReduceAction.SetError -> state = state.copy(error = action.error)
    }

    return state
  }

  /**
   * Shared stateless instance; the order of emission clears loading first, then stores the run
   * sheet, then resets any earlier error.
   */
  private class FetchResultMapper : Function<RunSheet, Observable<Signal>> {

    override fun apply(it: RunSheet): Observable<Signal> {
      return mapToActions(it)
    }

    private fun mapToActions(runSheet: RunSheet): Observable<Signal> {
      return Observable.just(
        ReduceAction.SetLoading(false),
        ReduceAction.SetRunSheet(runSheet),
        ReduceAction.SetError(null)
      )
    }

    companion object {
      val instance =
        FetchResultMapper()
    }
  }

  private class ErrorResultMapper : Function<Throwable, Observable<Signal>> {

    override fun apply(throwable: Throwable): Observable<Signal> {
      return mapErrorToActions(throwable)
    }

    /**
     * Clears loading and the run sheet, keeps the throwable in state, and also emits a StateError
     * tagged with refreshTag.
     */
    private fun mapErrorToActions(throwable: Throwable): Observable<Signal> {
      return Observable.just(
        ReduceAction.SetLoading(false),
        ReduceAction.SetRunSheet(null),
        ReduceAction.SetError(throwable),
        StateError(
          throwable,
          BulkShipmentContract.refreshTag
        )
      )
    }

    companion object {
      val instance =
        ErrorResultMapper()
    }
  }
}
