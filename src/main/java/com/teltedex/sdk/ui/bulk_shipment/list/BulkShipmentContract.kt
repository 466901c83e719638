/*
 * Declares the view and presenter interfaces for the bulk shipment list: the view exposes a stream
 * of ShipmentInfoAction, and refreshTag labels the presenter's load errors.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class BulkShipmentContract {

  interface BulkShipmentContractView : MviContract.MviView {
    val actions: Observable<ShipmentInfoAction>
  }

  interface BulkShipmentContractPresenter : MviContract.MviPresenter

  companion object {
    @JvmField
    val refreshTag = UiHelper.withUiPackage("TAG_REFRESH")
  }
}
