/*
 * Binds the shared reorder presenter to ShipmentState by telling it how to read and replace the
 * reorder part of that state. All other behavior comes from the generic base class.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2.reorder

import com.teltedex.sdk.ui.bulk_shipment.reorder.BulkShipmentContract
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderState
import com.teltedex.sdk.ui.bulk_shipment.reorder2.ShipmentState
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler

internal class ReorderPresenter(
    view: BulkShipmentContract.View2,
    storage: StateStore<GlobalState<ShipmentState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderPresenter<ShipmentState>(
    view, storage, exceptionHandler, actionDispatcher
) {
    override fun ShipmentState.stateOf(): ReorderState = reorder
    /**
     * copy replaces only reorder and leaves the rest of ShipmentState as it was.
     */
    override fun ShipmentState.withState(state: ReorderState): ShipmentState = copy(reorder = state)
}
