/*
 * Returns the run sheet held in the map sub-state, or null when there is no sub-state.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.GlobalState

object RunSheetSelector {
    fun selectRunSheet(globalState: GlobalState<MapState>): RunSheet? {
        return globalState.subState?.runSheet
    }
}
