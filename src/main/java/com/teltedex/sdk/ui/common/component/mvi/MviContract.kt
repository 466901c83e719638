/*
 * Declares the contract between an MVI view and its presenter. The view supplies a UI scheduler,
 * its action stream, a loading-state stream, string lookup, a stream-binding hook and a way to
 * apply state actions. The presenter exposes bind, unbind and its initialized flag.
 */
package com.teltedex.sdk.ui.common.component.mvi

import com.teltedex.sdk.ui.common.component.base.Availability
import com.teltedex.sdk.ui.common.component.state.StateAction
import io.reactivex.Observable
import io.reactivex.Scheduler

class MviContract {
    interface MviView : Availability {
        val uiScheduler: Scheduler

        val globalActions: Observable<UiAction>

        fun applyGlobalTransform(action: StateAction)

        fun getString(stringRes: Int): String

        fun getString(stringRes: Int, vararg formatArgs: Any): String

        val loadingState: Observable<Boolean>

        fun <T> Observable<T>.bind(): Observable<T>
    }

    interface MviPresenter {
        val isInitialized: Boolean
        val observeInitialized: Observable<Boolean>
        fun bind()
        fun unbind()
    }
}
