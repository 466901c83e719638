/*
 * Tab events from the view, before the presenter maps them.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery

sealed class TabAction {
    data class SetSelectedTab(val selected: Tab) : TabAction()
}
