/*
 * Reads the global state's addressType and returns it as the count.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object CountSelector {
    fun selectCount(globalState: GlobalState<MapState>): Int {
        return globalState.addressType
    }
}
