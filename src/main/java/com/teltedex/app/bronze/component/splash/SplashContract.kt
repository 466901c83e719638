/*
 * Pairs the splash view, which exposes its stream of Initialize events, with its presenter type.
 */
package com.teltedex.app.bronze.component.splash

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class SplashContract {
    interface View2 : MviContract.MviView {
        fun getInitializeAction(): Observable<SplashEvent.Initialize>
    }

    interface Presenter : MviContract.MviPresenter
}
