/*
 * Contract between the completed-orders view and its presenter.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class CompletedContract {

    interface CompletedView : MviContract.MviView {
        val actions: Observable<CompletedAction>

        /**
         * Asks the view to bring the order with this id into sight.
         */
        fun scrollToOrder(orderId: String)
    }

    interface CompletedPresenterContract : MviContract.MviPresenter
}
