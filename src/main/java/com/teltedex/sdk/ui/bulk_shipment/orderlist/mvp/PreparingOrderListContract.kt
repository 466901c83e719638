/*
 * Pairs a view that exposes an Observable stream of Action with a presenter, both built on the MVI
 * contract.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

internal class PreparingOrderListContract {
    interface ActionsView : MviContract.MviView {
        val actions: Observable<Action>
    }

    interface Presenter : MviContract.MviPresenter
}
