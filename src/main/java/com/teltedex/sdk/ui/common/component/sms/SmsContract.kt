/*
 * Declares the MVI presenter and view types for the SMS screen; the view exposes its actions as an
 * Observable. SEND is a key built through UiHelper.withUiPackage.
 */
package com.teltedex.sdk.ui.common.component.sms

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable

class SmsContract {

    interface SmsListener : MviContract.MviPresenter

    interface View : MviContract.MviView {

        val actions: Observable<Action>

    }

    companion object {
        @JvmField
        val SEND = UiHelper.withUiPackage("SEND")
    }
}
