/*
 * Specializes the shared reorder view for ShipmentState. It supplies the presenter it works with,
 * the texts of its apply and next buttons, and how to find the reorder part inside the global
 * state. The createInteractor override builds a ReorderPresenter wired to this view and to the
 * same store, exception handler and dispatcher.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2.reorder

import android.content.Context
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.reorder.BulkShipmentContract
import com.teltedex.sdk.ui.bulk_shipment.reorder.ItemTouchCallback
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderState
import com.teltedex.sdk.ui.bulk_shipment.reorder2.ShipmentState
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler

internal class ReorderView(
    context: Context,
    storage: StateStore<GlobalState<ShipmentState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher
) : com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderView<ShipmentState>(context, storage, exceptionHandler, actionDispatcher),
    BulkShipmentContract.View2, ItemTouchCallback.MoveListener {

    override fun createInteractor(
        storage: StateStore<GlobalState<ShipmentState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): MviContract.MviPresenter =
        buildPresenter(storage, exceptionHandler, actionDispatcher)

    fun buildPresenter(
        storage: StateStore<GlobalState<ShipmentState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): BulkShipmentContract.Presenter =
        ReorderPresenter(this, storage, exceptionHandler, actionDispatcher)

    /**
     * Resource ids that override the base class's apply and complete text properties.
     */
    override val applyTextResId: Int
        get() = BulkShipmentResources.strings.vt__shipment__reorder__apply
    override val completeTextResId: Int
        get() = BulkShipmentResources.strings.vt__shipment__reorder__next
    /**
     * A null subState gives null. Any non-null subState must be a ShipmentState, because the as
     * cast throws otherwise.
     */
    override fun getReorderState(global: GlobalState<ShipmentState>): ReorderState? =
        (global.subState as ShipmentState?)?.reorder

}
