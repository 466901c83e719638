/*
 * Treats a no-op command as a request to finish the fragment's host activity and passes every
 * other command to the registered handler chain.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.support.v4.app.Fragment
import com.teltedex.sdk.ui.common.component.state.UiEvent.NoOpCommand
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand

open class FragmentActionHandler(private val fragment: Fragment): ActionDispatcher() {
    override fun handle(action: UiCommand): Boolean = when {
        action is NoOpCommand -> {
            // If no activity is attached, nothing closes, yet the command still counts as handled.
            fragment.activity?.let { activity ->
                if (!activity.isFinishing) {
                    activity.finish()
                }
            }
            true
        }

        else -> super.handle(action)
    }
}
