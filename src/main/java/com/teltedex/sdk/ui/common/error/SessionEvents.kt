package com.teltedex.sdk.ui.common.error

import com.teltedex.sdk.ui.common.metrics.UiHelper

/**
 * Local broadcast actions about the driver's session.
 */
object SessionEvents {
    /**
     * Sent when the session can no longer be used; the main screen logs out on it.
     */
    @JvmField
    val MAIN_LOGOUT_EVENT = UiHelper.withUiPackage("MAIN_LOGOUT_EVENT")
}
