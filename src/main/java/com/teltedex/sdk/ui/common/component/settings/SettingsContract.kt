/*
 * Declares the settings MVI view, which exposes a stream of user actions, and the contract for the
 * settings presenter.
 */
package com.teltedex.sdk.ui.common.component.settings

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class SettingsContract {
    interface SettingsView : MviContract.MviView {
        val actions: Observable<SettingsUiAction>
    }

    interface SettingsPresenterContract : MviContract.MviPresenter
}
