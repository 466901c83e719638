/*
 * Declares the MVI view and presenter for the reorder page, whose view emits ReorderPageEvent
 * values, and the tag that labels StateError signals raised while loading.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class ReorderContract {

  interface View2 : MviContract.MviView {
    fun actions(): Observable<ReorderPageEvent>
  }

  interface Presenter : MviContract.MviPresenter

  companion object {
    val TAG = UiHelper.withUiPackage("TAG_REFRESH")

  }
}
