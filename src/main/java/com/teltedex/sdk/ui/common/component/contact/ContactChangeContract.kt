/*
 * Declares the presenter and view roles of the contact change screen; the view exposes user events
 * as an Observable, and the constant tags errors raised by this flow.
 */
package com.teltedex.sdk.ui.common.component.contact

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class ContactChangeContract {

    interface Controller : MviContract.MviPresenter

    interface View : MviContract.MviView {
        val actions: Observable<ContactChangeEvent>
    }

    companion object {
        const val changeContactAction = "change_contact"
    }
}
