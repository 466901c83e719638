/*
 * Sealed set of inputs the side menu reacts to, so a `when` over it must handle every case.
 */
package com.teltedex.app.bronze.component.sidemenu

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.DriverStatus

sealed class SideMenuEvent {
    data class UpdateDriver(val driver: Driver) : SideMenuEvent()
    data class UpdateDriverStatus(val status: DriverStatus) : SideMenuEvent()
    class DefaultSideMenuEvent : SideMenuEvent()
    /**
     * Carries both the clicked entry and its list position.
     */
    data class ClickMenu(val sideMenu: SideMenu, val position: Int) : SideMenuEvent()
    class EmptySideMenuEvent : SideMenuEvent()
    data class ClickChangeStatus(val status: DriverStatus) : SideMenuEvent()
}
