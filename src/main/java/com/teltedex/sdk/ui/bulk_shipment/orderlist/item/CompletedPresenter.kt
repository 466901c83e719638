/*
 * Turns taps on completed orders into navigation actions for the order list. Events from
 * view.actions pass through CompletedActionMapper, which wraps the tapped TaskPair in
 * OrderListAction.NavigateOrderDetail. reduceState returns the state it is given for every action.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListAction
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.functions.Function
import io.reactivex.Observable

class CompletedPresenter(
    view: CompletedContract.CompletedView,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<OrderListState, CompletedContract.CompletedView>(
    view,
    storage,
    exceptionHandler,
    actionDispatcher
),
    CompletedContract.CompletedPresenterContract {

    /**
     * Each tap is rewrapped one to one, keeping the same TaskPair, and typed as Signal for the
     * base presenter.
     */
    override fun createInitialActions(): Observable<Signal> {
        return view.actions
            .map<Signal>(CompletedActionMapper)
    }

    /**
     * Exhaustive when over the sealed CompletedAction: a new event subclass must get a branch here
     * before the code compiles.
     */
    private object CompletedActionMapper : Function<CompletedAction, OrderListAction.NavigateOrderDetail> {
        override fun apply(it:CompletedAction) = with(it){
            when (this) {
                is CompletedAction.ClickOrder -> OrderListAction.NavigateOrderDetail(order = order)
            }
        }
    }

    // Clicks only navigate; the state is left unchanged.
    override fun reduceState(global: OrderListState, action: Action): OrderListState {
        // Returning global itself, not a copy, hands back the very same object.
        return global
    }
}
