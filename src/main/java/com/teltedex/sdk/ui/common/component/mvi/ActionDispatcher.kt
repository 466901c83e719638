/*
 * Passes a UI command down a list of handlers until one claims it; adding a handler and
 * dispatching a command both lock that list, so they never interleave.
 */
package com.teltedex.sdk.ui.common.component.mvi

import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand

open class ActionDispatcher {
    interface ActionHandler {
        fun handle(action: UiCommand): Boolean
    }

    private val handlers = arrayListOf<ActionHandler>()

    fun addHandler(handler: ActionHandler): ActionDispatcher {
        synchronized(handlers) {
            // Inserting at index 0 makes the newest handler run first.
            handlers.add(0, handler)
        }
        return this
    }

    open fun handle(action: UiCommand): Boolean = synchronized(handlers) {
        for (it in handlers) {
            if (it.handle(action)) return true
        }
        return false
    }
}
