package com.teltedex.sdk.ui.bulk_shipment.list

import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.common.component.state.Action

/**
 * Members implement Action. Nullable payloads let SetRunSheet and SetError clear the stored run
 * sheet or error.
 */
sealed interface ReduceAction {
    /**
     * Set loading state
     */
    data class SetLoading(val loading: Boolean) : Action

    /**
     * Set run sheet
     */
    data class SetRunSheet(val runSheet: RunSheet?) : Action

    /**
     * Set error
     */
    data class SetError(val error: Throwable?) : Action

    /**
     * Set address visibility of an order (certain delivery task)
     */
    data class SetAddressVisibility(val orderId: String, val visibility: Boolean) : Action
}
