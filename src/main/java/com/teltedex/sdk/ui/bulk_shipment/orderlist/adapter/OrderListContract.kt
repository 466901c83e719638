/*
 * Pairs the order list view, which exposes user input as an Observable stream of OrderListEvent,
 * with its presenter interface.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class OrderListContract {

    interface OrderListView : MviContract.MviView {

        val actions: Observable<OrderListEvent>
    }

    interface OrderListPresenter : MviContract.MviPresenter
}
