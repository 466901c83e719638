/*
 * Groups the shipment screen's messages in one namespace: two UI events for start and submit, plus
 * actions that refresh, dismiss, or carry a run sheet, loading flag or error.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

interface ShipmentAction {
    class Init: UiEvent.NoOpCommand()
    class Submit: UiEvent.UiCommand
    class Refresh: Action
    class Dismiss: Action
    data class SetRunSheet(val runSheet: RunSheet?): Action
    data class SetLoading(val loading: Boolean): Action
    data class SetError(val error: Throwable?): Action
}
