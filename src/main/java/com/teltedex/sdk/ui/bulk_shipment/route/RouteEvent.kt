/*
 * Closed set of inputs to the route screen: loading or checking a run sheet, starting, stopping or
 * reloading the route, clicks on nodes or orders, and position updates.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair

sealed class RouteEvent {

    data class LoadRunSheet(val runSheetId: String) : RouteEvent()
    data class CheckRunSheetRemoved(val runSheetId: String) : RouteEvent()

    class StartRoute : RouteEvent()
    class StopRoute : RouteEvent()

    data class ClickNode(val node: RouteNode) : RouteEvent()
    data class ClickOrder(val order: IndexedTaskPair) : RouteEvent()

    class ReloadRoute : RouteEvent()

    data class UpdateCurrLatLng(val latLng: LatLng) : RouteEvent()

}
