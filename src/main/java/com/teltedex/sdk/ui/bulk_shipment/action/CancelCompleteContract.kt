/*
 * Declares the MVI contract for the order cancel/complete view: three tags, built through
 * UiHelper.withUiPackage, mark errors from the cancel, submit and refresh requests, and View2
 * supplies the user's actions as an Observable.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class CancelCompleteContract {
  companion object {
    @JvmField val cancelOrderTag = UiHelper.withUiPackage("TAG_CANCEL_ORDER")
    @JvmField val submitOrderTag = UiHelper.withUiPackage("TAG_SUBMIT_ORDER")
    @JvmField val refreshTag = UiHelper.withUiPackage("TAG_REFRESH")
  }

  interface Presenter : MviContract.MviPresenter

  interface View2 : MviContract.MviView {
    val actions2: Observable<Action>
  }
}
