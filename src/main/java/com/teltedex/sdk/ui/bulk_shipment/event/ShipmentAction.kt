/*
 * Declares the bulk-shipment signals. UiCommand types are one-off navigation side effects, and
 * Action types are folded into the process list by the presenter's reducer.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.common.component.state.Action
import com.teltedex.sdk.ui.common.component.state.UiEvent

interface ShipmentAction {

    /**
     *  Side effect
     */

    data class NavigateMap(val orderId: String) : UiEvent.UiCommand

    data class NavigateCancelDetail(val orderId: String, val parcelId: String) : UiEvent.UiCommand

    /**
     * Is emitted when a cancel box is checked, so a reason is chosen before the parcel is marked
     * cancelled.
     */
    data class NavigateCancelCodeSelect(val orderId: String, val parcelId: String) : UiEvent.UiCommand

    class NavigateBack : UiEvent.UiCommand

    /**
     *   Reducer
     */

    data class UpdateParcelAction(val orderId: String? = null, val parcelId: String? = null, val completed: Boolean = false, val cancelCode: CancelReason? = null, val cancelReason: String? = null) : Action

    /**
     * Changes state only when the flag differs from the order's isAddressVisible; an unknown order
     * id is ignored.
     */
    data class SetAddressVisibility(val orderId: String, val visibility: Boolean) : Action
}
