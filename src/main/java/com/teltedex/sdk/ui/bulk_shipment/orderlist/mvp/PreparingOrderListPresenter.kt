/*
 * Turns the preparing order list view's stream of Action into signals for the shared store, and
 * reduces OrderListState by returning it unchanged. BasePresenter gets the view, the store, the
 * exception handler and the optional dispatcher, and this class supplies only the initial action
 * stream and the reducer.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp

import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListAction
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingOrderListContract.ActionsView
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingOrderListContract.Presenter
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.Signal
import com.teltedex.sdk.ui.common.component.state.StateAction
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable

/**
 * The dispatcher may be null. It is passed to BasePresenter unchanged, along with the other three
 * arguments.
 */
internal class PreparingOrderListPresenter(
    view: ActionsView,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : Presenter, BasePresenter<OrderListState, ActionsView>(view, storage, exceptionHandler, actionDispatcher) {


    /**
     * Open becomes OpenRunSheet; the when is exhaustive over sealed Action, so each new subtype
     * needs a branch here.
     */
    override fun createInitialActions(): Observable<Signal> {
        // The mapping is one to one: each view Action yields one Signal, in the order the view
        // emits them.
        return view.actions.map {
            when (it) {
                is Action.Open -> OrderListAction.OpenRunSheet()
            }
        }
    }

    /**
     * Every action leaves the state unchanged and returns the same instance.
     */
    override fun reduceState(global: OrderListState, action: com.teltedex.sdk.ui.common.component.state.Action): OrderListState {
        // Here the parameter is the state Action type. It is fully qualified because a bare Action
        // in this package names the view's Action.
        return when(action) {
            else -> global
        }
    }
}
