/*
 * Contracts for the profile screen. The view exposes a stream of UI actions for the presenter to
 * consume.
 */
package com.teltedex.sdk.ui.common.component.profile

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class ProfileContract {

    interface ProfileView : MviContract.MviView {
        val actions: Observable<ProfileUiAction>
    }

    interface ProfilePresenterContract : MviContract.MviPresenter
}
