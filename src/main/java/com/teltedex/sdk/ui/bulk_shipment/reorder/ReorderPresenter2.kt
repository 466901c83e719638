/*
 * Turns the view's LoadRunSheet events into a run-sheet fetch and folds the resulting actions into
 * ReorderPageState. Each load first emits SetLoading(true). On success it then emits loading off,
 * the run sheet and a cleared error. On failure it emits loading off, a null run sheet, the error,
 * and a StateError tagged with ReorderContract.TAG. Events of any other kind produce no signals.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateError
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class ReorderPresenter2(view: ReorderContract.View2,
                        storage: StateStore<GlobalState<ReorderPageState>>,
                        exceptionHandler: CommonExceptionHandler,
                        actionDispatcher: ActionDispatcher?) : BasePresenter<ReorderPageState, ReorderContract.View2>(view, storage, exceptionHandler, actionDispatcher), ReorderContract.Presenter {

  override fun createInitialActions(): Observable<Signal> {
    // flatMap merges the loads, so overlapping events run side by side and their actions
    // interleave instead of cancelling each other.
    return view.actions().flatMap<Signal> { event ->
      when (event) {
        is ReorderPageEvent.LoadRunSheet -> loadRunSheet(event)
        else -> Observable.empty()
      }
    }
  }

  /**
   * onErrorResumeNext turns a failed fetch into actions, so the view's event stream keeps running.
   * startWith puts the loading flag ahead of any result.
   */
  private fun loadRunSheet(event: ReorderPageEvent.LoadRunSheet): Observable<Signal> =
      UiHelper.fetchRunSheet(event.runSheetId)
          .toObservable()
          .flatMap<Signal> { LoadActionMapper.toActions(it) }
          .onErrorResumeNext { throwable: Throwable -> ErrorActionMapper.toErrorActions(throwable) }
          .startWith(ReorderPageAction.SetLoading(true))


  /**
   * Any action other than the three handled returns the given state unchanged.
   */
  override fun reduceState(global: ReorderPageState, action: Action): ReorderPageState {
    var result = global

    when (action) {
      is ReorderPageAction.SetError -> {
        result = global.copy(error = action.error)
      }
      is ReorderPageAction.SetLoading -> {
        result = global.copy(loading = action.loading)
      }
      is ReorderPageAction.SetRunSheet -> {
        // On failure this receives the null sheet from ErrorActionMapper.
        result = global.withRunSheet(action.runSheet)
      }
    }

    return result
  }

  private object LoadActionMapper {
    fun toActions(runSheet: RunSheet): Observable<Action> {
      return Observable.fromArray(
          ReorderPageAction.SetLoading(false),
          ReorderPageAction.SetRunSheet(runSheet),
          ReorderPageAction.SetError(null))
    }
  }

  private object ErrorActionMapper {
    fun toErrorActions(throwable: Throwable): Observable<Signal> {
      return Observable.fromArray(
          ReorderPageAction.SetLoading(false),
          ReorderPageAction.SetRunSheet(null),
          ReorderPageAction.SetError(throwable),
          StateError(throwable, ReorderContract.TAG))
    }
  }
}
