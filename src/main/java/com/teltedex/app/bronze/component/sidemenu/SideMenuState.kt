/*
 * Immutable side menu state: the current driver and the menu entries shown.
 */
package com.teltedex.app.bronze.component.sidemenu

import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.ui.common.component.state.UiState

data class SideMenuState(
    val driver: Driver,
    val menus: List<SideMenu>
) : UiState
