/*
 * Immutable snapshot of one drag in the reorder list: whether a drag is active, the positions it
 * spans and the id of the dragged order. Equality and hashing cover all four fields, so two
 * instances built from the same values compare equal.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

class DragState(
        val isDragging: Boolean = false,
        val draggableFrom: Int = UNSET,
        val draggableTo: Int = UNSET,
        val draggingOrderId: String? = null
) {
    companion object {
        /**
         * Exposed to Java as a plain static field; it is the default for both positions when no
         * drag is set.
         */
        @JvmField
        var UNSET = -1
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DragState) return false

        if (isDragging != other.isDragging) return false
        if (draggableFrom != other.draggableFrom) return false
        if (draggableTo != other.draggableTo) return false
        if (draggingOrderId != other.draggingOrderId) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the same four fields that equals compares, using the usual multiply-by-31 scheme.
        var result = if (isDragging) 1 else 0
        result = 31 * result + draggableFrom
        result = 31 * result + draggableTo
        result = 31 * result + (draggingOrderId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DragState(isDragging=$isDragging, draggableFrom=$draggableFrom, draggableTo=$draggableTo, draggingOrderId=$draggingOrderId)"
    }
}
