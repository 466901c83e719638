/*
 * Holds the immutable state of the bulk-shipment process: a visibility flag and per-order parcel
 * action lists, with readiness flags computed once at construction.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import com.teltedex.sdk.ui.common.component.state.UiState

class ProcessState(val visible: Boolean = false, val list: List<OrderWithParcelActionList> = ArrayList()) : UiState {

    /**
     * Is false for an empty list, so submitting needs at least one order with every parcel
     * handled.
     */
    val allReady: Boolean = list.isNotEmpty() && list.all { it.allHandled }

    /**
     * Is true for an empty list, unlike allReady.
     */
    val allDone: Boolean = list.all { it.allCompleted }

    fun copyWith(visible: Boolean = this.visible, list: List<OrderWithParcelActionList> = this.list) = ProcessState(visible, list)

    override fun equals(other: Any?) = when {
        this === other -> true
        other !is ProcessState -> false
        visible != other.visible -> false
        list != other.list -> false
        else -> true
    }

    override fun hashCode(): Int = 31 * (if (visible) 1 else 0) + list.hashCode()

    override fun toString() = "ProcessState(isVisible=$visible, list=$list)"
}
