/*
 * Wraps an optional screen-specific state VS with screen-wide values for the progress dialog,
 * initialization error and address type. All fields are read-only vals, so a change means building
 * a new instance, for example with copy.
 */
package com.teltedex.sdk.ui.common.component.state

data class GlobalState<VS : UiState>(
    val progressDialog: ProgressDialogState = ProgressDialogState.HIDDEN,
    val initializationError: Throwable? = null,
    val addressType: Int = 0,
    val subState: VS? = null
) : UiState {

    data class ProgressDialogState(
        val isVisible: Boolean = false,
        val title: String? = null,
        val message: String? = null
    ) : UiState {

        companion object {
            @JvmField
            val HIDDEN = ProgressDialogState()

            /**
             * show always sets isVisible to true, while title and message may still be null.
             */
            fun show(title: String?, message: String?) = ProgressDialogState(true, title, message)
        }
    }
}
