/*
 * Turns order list view events into actions and folds the swipe action into the shared order list
 * state. Events arrive through view.actions, and createInitialActions translates each one into an
 * action object. Navigation, reload and snackbar events become OrderListAction values, while swipe
 * changes become DeliveryInprogressAction.SetSwiping. reduceState then handles only that swipe
 * action: it writes the flag into the nested in-progress delivery section and passes every other
 * action through unchanged.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListAction
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.BasePresenter
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.Signal as BaseAction
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable

internal class OrderListPresenterImpl(
        view: OrderListContract.OrderListView,
        storage: StateStore<GlobalState<OrderListState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
) : BasePresenter<OrderListState, OrderListContract.OrderListView>(view, storage, exceptionHandler, actionDispatcher),
        OrderListContract.OrderListPresenter {

    override fun createInitialActions(): Observable<BaseAction> {
        return view.actions.map {
            // The when is the lambda's result, so it must cover every OrderListEvent subtype;
            // adding an event without a branch here will not compile.
            when (it) {
                is OrderListEvent.ClickOrder -> OrderListAction.NavigateOrderDetail(it.order)
                is OrderListEvent.RequestCancelOrder -> OrderListAction.NavigateCancelOrder(it.order)
                is OrderListEvent.RequestCompleteOrder -> OrderListAction.NavigateCompleteOrder(it.order)
                is OrderListEvent.SetSwiping -> DeliveryInprogressAction.SetSwiping(it.isSwiping)
                is OrderListEvent.ReloadEvent -> OrderListAction.ReloadOrders()
                is OrderListEvent.DismissEvent -> OrderListAction.DismissSnackbar()
            }
        }
    }

    override fun reduceState(global: OrderListState, action: Action): OrderListState {
        when (action) {
            is DeliveryInprogressAction.SetSwiping -> {
                // Returns the same instance when the flag already matches, for example
                // SetSwiping(true) while already swiping, so no copied state is built.
                if (global.deliverySection.inprogress.isSwiping == action.isSwiping) return global

                return global.copy(
                        deliverySection = global.deliverySection.copy(
                                inprogress = global.deliverySection.inprogress.copy(isSwiping = action.isSwiping))
                )
            }
        }

        return global
    }
}
