/*
 * Declares what the side menu can emit: an Action that carries an updated Driver, and UiCommands
 * that ask for navigation or signal no-op or idle.
 */
package com.teltedex.app.bronze.component.sidemenu

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.DriverStatus
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand

interface SideMenuAction {
    data class UpdateDriver(val driver: Driver) : Action
    /**
     * Plain classes without fields compare by identity, so no two instances are ever equal.
     */
    class NoopSideMenuAction : UiCommand
    class IdleSideMenuAction : UiCommand
    data class NavigateSideMenu(val menu: SideMenu) : UiCommand
    data class NavigateChangeStatusConfirm(val status: DriverStatus) : UiCommand
    data class NavigateChangeStatusCompleted(val status: DriverStatus) : UiCommand
}
