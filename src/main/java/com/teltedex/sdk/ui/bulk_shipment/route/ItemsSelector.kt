/*
 * Returns the map sub-state's list of route nodes, or null without a sub-state.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object ItemsSelector {
    fun selectItems(globalState: GlobalState<MapState>): List<RouteNode>? {
        return globalState.subState?.nodes
    }
}
