/*
 * Returns the IndexedTaskPair held by the order detail, or null when the sub-state or detail is
 * absent.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.component.state.GlobalState

object ResultSelector {
    fun selectResult(globalState: GlobalState<MapState>): IndexedTaskPair? {
        return globalState.subState?.orderDetail?.order
    }
}
