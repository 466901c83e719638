/*
 * Pairs a view that emits tab events with its presenter contract.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class TabContract {

    interface TabView : MviContract.MviView {
        val actions: Observable<TabAction>
    }

    interface TabPresenterContract : MviContract.MviPresenter
}
