package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.j

class CompletedContract {

    interface CompletedView : MviContract.MviView {
        /**
         * Order clicks from the completed list, mapped to OrderListAction.NavigateOrderDetail.
         */
        val actions: j<CompletedAction>
    }

    interface CompletedPresenterContract : MviContract.MviPresenter
}
