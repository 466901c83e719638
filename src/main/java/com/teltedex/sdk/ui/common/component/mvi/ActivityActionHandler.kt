/*
 * Treats a no-op command as a request to close the activity and hands every other command to the
 * handlers registered on the inherited dispatcher.
 */
package com.teltedex.sdk.ui.common.component.mvi

import android.app.Activity
import com.teltedex.sdk.ui.common.component.state.UiEvent.NoOpCommand
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand

open class ActivityActionHandler(private val activity: Activity): ActionDispatcher() {
    override fun handle(action: UiCommand): Boolean = when {
        action is NoOpCommand -> {
            if (!activity.isFinishing) {
                activity.finish()
            }
            // Returns true even when the activity is already finishing, so the no-op never reaches
            // other handlers.
            true
        }

        else -> super.handle(action)
    }
}
