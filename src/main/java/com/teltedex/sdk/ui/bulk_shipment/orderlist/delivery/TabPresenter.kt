/*
 * Turns tab clicks from the view into store actions and applies them to the order list state.
 * Events from view.actions pass through ActionMapper, which rewraps each one as
 * TabActions.SetSelectedTab. reduceState then writes that tab into the delivery section and leaves
 * the rest of the state untouched.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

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

class TabPresenter(
    view: TabContract.TabView,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : BasePresenter<OrderListState, TabContract.TabView>(
    view,
    storage,
    exceptionHandler,
    actionDispatcher
),
    TabContract.TabPresenterContract {

    /**
     * Each view event is mapped one to one and typed as Signal, which the produced action must be
     * for this to compile.
     */
    override fun createInitialActions(): Observable<Signal> {
        return view.actions
            .map<Signal>(ActionMapper)
    }

    /**
     * The when is an exhaustive expression over the sealed TabAction, so a new subclass will not
     * compile until it gets a branch here.
     */
    private object ActionMapper : Function<TabAction, TabActions.SetSelectedTab> {
        override fun apply(it: TabAction) = with(it) {
            when (this) {
                is TabAction.SetSelectedTab -> TabActions.SetSelectedTab(
                    tab = selected
                )
            }
        }
    }

    /**
     * Only SetSelectedTab changes anything; any other action returns the given state as is.
     */
    override fun reduceState(global: OrderListState, action: Action): OrderListState {
        var state = global
        when (action) {
           is TabActions.SetSelectedTab -> {
                // Nested copy is needed because copy works one level at a time: from INPROGRESS,
                // SetSelectedTab(COMPLETED) yields new outer and section objects with COMPLETED
                // and other fields kept.
                state = state.copy(
                    deliverySection = state.deliverySection.copy(
                        selectedTab = action.tab
                    )
                )
            }
        }
        return state
    }
}
