/*
 * Declares the view and presenter roles for the password-change screen: the view supplies its
 * ValidateAction stream, and screenName tags this screen's errors.
 */
package com.teltedex.sdk.ui.common.component.changepassword

import com.teltedex.sdk.ui.common.component.mvi.MviContract
import io.reactivex.Observable

class ChangePasswordContract {
    interface View : MviContract.MviView {
        val actions: Observable<ValidateAction>
    }

    interface Model : MviContract.MviPresenter

    companion object {
        @JvmField
        var screenName = "change_password"
    }
}
