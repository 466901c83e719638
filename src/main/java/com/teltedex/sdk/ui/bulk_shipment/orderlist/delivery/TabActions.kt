/*
 * Store action carrying the tab the reducer should select.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

import com.teltedex.sdk.ui.common.component.state.Action

interface TabActions {
    data class SetSelectedTab(val tab: Tab) : Action
}
