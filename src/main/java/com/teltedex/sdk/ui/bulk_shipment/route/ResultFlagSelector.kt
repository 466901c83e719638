/*
 * Returns whether the order detail is visible, or null if the sub-state or detail is missing.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object ResultFlagSelector {
    fun selectResultFlag(globalState: GlobalState<MapState>): Boolean? {
        return globalState.subState?.orderDetail?.isVisible
    }
}
