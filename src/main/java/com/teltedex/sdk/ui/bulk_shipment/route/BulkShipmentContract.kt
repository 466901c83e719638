/*
 * Declares the route screen's view and presenter contract. refreshTag labels the StateError that
 * is emitted when a run sheet load fails.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class BulkShipmentContract {

    interface Presenter: MviContract.MviPresenter

    interface View2: MviContract.MviView {
        fun intents(): Observable<RouteEvent>
    }

    companion object{
        @JvmField
        val refreshTag = UiHelper.withUiPackage("TAG_REFRESH")
    }
}
