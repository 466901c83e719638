/*
 * Returns the order selector's indexed order node, or null when the sub-state or selector is
 * absent.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object ItemSelector {
    fun selectItem(globalState: GlobalState<MapState>): RouteNode.IndexedOrderNode? {
        return globalState.subState?.orderSelector?.node
    }
}
