/*
 * Immutable state of the profile screen holding a possibly null driver; withDriver returns a fresh
 * instance.
 */
package com.teltedex.sdk.ui.common.component.profile

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.ui.common.component.state.UiState

data class ProfileState(val driver: Driver?): UiState {

    fun withDriver(driver: Driver?): ProfileState {
        return ProfileState(driver)
    }
}
