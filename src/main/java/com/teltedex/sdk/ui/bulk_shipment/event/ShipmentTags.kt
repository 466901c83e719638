/*
 * Groups the MVI view and presenter contracts for bulk shipment with a tag string. The view side
 * must expose its user events as an Observable.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class ShipmentTags {
    interface ActionsProvider : MviContract.MviView {
        val actions: Observable<BulkShipmentEvent>
    }

    interface ShipmentCallbacks: MviContract.MviPresenter

    companion object {
        @JvmField
        val TAG = UiHelper.withUiPackage("TAG_SHIPMENT")
    }
}
