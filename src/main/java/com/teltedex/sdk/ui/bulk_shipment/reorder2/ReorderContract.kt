package com.teltedex.sdk.ui.bulk_shipment.reorder2

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

/**
 * MVI contract of the reorder view and its presenter.
 */
class ReorderContract {

    /** View that emits the user's commands */
    interface ReorderView : MviContract.MviView {
        fun actions(): Observable<ShipmentCommand>
    }

    interface ReorderPresenterContract : MviContract.MviPresenter {}

    companion object {
        @JvmField
        val refreshTag: String = UiHelper.withUiPackage("TAG_REFRESH")
    }
}
