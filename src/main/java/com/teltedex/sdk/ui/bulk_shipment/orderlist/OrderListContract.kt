/*
 * Holds the order list's UI tags, each built with UiHelper.withUiPackage, plus a presenter marker
 * interface and a view interface that exposes user input as an Observable stream of
 * OrderListEvent.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper

class OrderListContract {
    companion object {
        @JvmField
        val cancelOrderTag = UiHelper.withUiPackage("TAG_CANCEL_ORDER")
        @JvmField
        val completeOrderTag = UiHelper.withUiPackage("TAG_COMPLETE_ORDER")
        @JvmField
        val refreshTag = UiHelper.withUiPackage("TAG_REFRESH")
    }

    interface OrderListMarker : MviContract.MviPresenter

    interface OrderListActions : MviContract.MviView {
        val actions: io.reactivex.Observable<OrderListEvent>
    }
}
