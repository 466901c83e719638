/*
 * Declares the side menu presenter and a view that exposes user events to it as an Observable
 * stream.
 */
package com.teltedex.app.bronze.component.sidemenu

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class SideMenuContract {

    companion object

    interface SideMenuPresenter : MviContract.MviPresenter

    interface SideMenuView : MviContract.MviView {
        fun intents(): Observable<SideMenuEvent>
    }
}
