/*
 * Connects ReorderPresenter to the page state. The ReorderState it works on is the reorder field
 * of ReorderPageState, and a new one is stored by copying the page state with only that field
 * replaced.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler

class ReorderReducer(view: BulkShipmentContract.View2,
                     storage: StateStore<GlobalState<ReorderPageState>>,
                     exceptionHandler: CommonExceptionHandler,
                     actionDispatcher: ActionDispatcher?) : ReorderPresenter<ReorderPageState>(view, storage, exceptionHandler, actionDispatcher) {

  override fun ReorderPageState.stateOf(): ReorderState = reorder

  override fun ReorderPageState.withState(state: ReorderState): ReorderPageState = copy(reorder = state)
}
