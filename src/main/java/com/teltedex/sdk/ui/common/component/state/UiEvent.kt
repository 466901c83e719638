/*
 * Groups events: Actions that set the address type or the submitting dialog, and commands,
 * snackbars and toasts that extend StateAction.
 */
package com.teltedex.sdk.ui.common.component.state

interface UiEvent {

    interface UiCommand : StateAction

    open class NoOpCommand : UiCommand

    data class SetAddressType(val type: Int) : Action

    data class SetSubmitting(
        private val isVisible: Boolean = false,
        val title: String? = null,
        val message: String? = null
    ) : Action {
        companion object {
            @JvmField
            val HIDDEN = SetSubmitting()

            /**
             * Both parameters default to null, so show() alone yields a visible event with no
             * title or message.
             */
            fun show(title: String? = null, message: String? = null) = SetSubmitting(true, title, message)
        }
    }

    data class Snackbar(val text: String? = null, val actionText: String? = null, val action: (() -> Unit)? = null, val time: Int? = null) : StateAction

    data class Toast(val text: String, val time: Int? = null) : StateAction
}
