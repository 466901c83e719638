/*
 * Returns the map sub-state's error, or null when either is absent.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object ErrorSelector {
    fun selectError(globalState: GlobalState<MapState>): Throwable? {
        return globalState.subState?.error
    }
}
