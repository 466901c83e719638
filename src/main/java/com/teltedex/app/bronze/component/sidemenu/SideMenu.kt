/*
 * One side menu entry; badgeCount is mutable and starts at zero.
 */
package com.teltedex.app.bronze.component.sidemenu

data class SideMenu(
    val type: Int,
    val name: String,
    var badgeCount: Int = 0
)
