/*
 * Returns the map sub-state's loading flag, or null when no sub-state exists.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object EnabledSelector {
    fun selectEnabled(globalState: GlobalState<MapState>): Boolean? {
        return globalState.subState?.loading
    }
}
