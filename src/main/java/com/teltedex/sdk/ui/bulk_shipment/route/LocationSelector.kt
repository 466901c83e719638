/*
 * Returns the map sub-state's current LatLng, or null when no sub-state exists.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.ui.common.component.state.GlobalState

object LocationSelector {
    fun selectLocation(globalState: GlobalState<MapState>): LatLng? {
        return globalState.subState?.currLatLng
    }
}
