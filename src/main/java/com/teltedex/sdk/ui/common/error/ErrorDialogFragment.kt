package com.teltedex.sdk.ui.common.error

import com.teltedex.sdk.ui.common.metrics.UiHelper

/**
 * The error dialogs the exception handlers show without a tag of their own carry this tag, so a
 * screen can tell their results apart from those of its own dialogs.
 */
object ErrorDialogFragment {
    @JvmField
    val TAG = UiHelper.withUiPackage("ErrorDialog")
}
