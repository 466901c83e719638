/*
 * Specializes the reorder view for ReorderPageState: it pulls the reorder sub-state out of the
 * global state and supplies a ReorderReducer as its presenter. The storage, exception handler and
 * dispatcher it receives are passed up to ReorderView unchanged.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.content.Context
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler

class ReorderView2(
    context: Context,
    storage: StateStore<GlobalState<ReorderPageState>>,
    exceptionHandler: CommonExceptionHandler,
    l: ActionDispatcher?,
) : ReorderView<ReorderPageState>(context, storage, exceptionHandler, l),
    BulkShipmentContract.View2, ItemTouchCallback.MoveListener, BaseDialogFragment.TagCallback {
 
    override val applyTextResId: Int get() = BulkShipmentResources.strings.vt__reorder__apply

    /**
     * Both the apply and completion labels resolve to the same string resource.
     */
    override val completeTextResId: Int get() = BulkShipmentResources.strings.vt__reorder__apply

    override fun getReorderState(global: GlobalState<ReorderPageState>): ReorderState? {
        // Yields null when the global state has no subState yet.
        return global.subState?.reorder
    }

    override fun createInteractor(
        storage: StateStore<GlobalState<ReorderPageState>>,
        exceptionHandler: CommonExceptionHandler,
        l: ActionDispatcher?
    ): MviContract.MviPresenter {
        // Delegates to createPresenter, so the interactor the base view asks for is a
        // ReorderReducer bound to this view.
        return createPresenter(storage, exceptionHandler, l)
    }

    fun createPresenter(
        storage: StateStore<GlobalState<ReorderPageState>>,
        exceptionHandler: CommonExceptionHandler,
        l: ActionDispatcher?
    ): BulkShipmentContract.Presenter {
        return ReorderReducer(
            this,
            storage,
            exceptionHandler,
            l
        )
    }
}
