/*
 * Returns whether the order selector is visible, or null if the sub-state or selector is missing.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import com.teltedex.sdk.ui.common.component.state.GlobalState

object FlagSelector {
    fun selectFlag(globalState: GlobalState<MapState>): Boolean? {
        return globalState.subState?.orderSelector?.isVisible
    }
}
