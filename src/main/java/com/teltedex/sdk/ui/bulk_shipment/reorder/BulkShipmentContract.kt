/*
 * Holds the MVI presenter and view contracts. The view emits ReorderEvent values through an
 * Observable.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.ui.common.component.mvi.MviContract

class BulkShipmentContract {

    interface Presenter : MviContract.MviPresenter

    interface View2 : MviContract.MviView {
        val actions: io.reactivex.Observable<ReorderEvent>
    }
}
