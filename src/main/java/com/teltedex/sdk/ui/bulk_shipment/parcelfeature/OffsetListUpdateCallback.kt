/*
 * Lets diff-style list updates drive a RecyclerView adapter whose items begin at positionOffset
 * rather than zero. Counts and payloads pass through unchanged.
 */
package com.teltedex.sdk.ui.bulk_shipment.parcelfeature

import android.support.v7.util.ListUpdateCallback
import android.support.v7.widget.RecyclerView

// Forwards list updates to the adapter with every position shifted by positionOffset.
class OffsetListUpdateCallback(private val adapter: RecyclerView.Adapter<*>,
                               private val positionOffset: Int) : ListUpdateCallback {
    override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapter.notifyItemRangeChanged(positionOffset + position, count, payload)
    }

    /**
     * Both ends of the move are shifted, so the relative move stays the same.
     */
    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(positionOffset + fromPosition, positionOffset + toPosition)
    }

    override fun onInserted(position: Int, count: Int) {
        // For example, with offset 2, onInserted(0, 3) becomes notifyItemRangeInserted(2, 3).
        adapter.notifyItemRangeInserted(positionOffset + position, count)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter.notifyItemRangeRemoved(positionOffset + position, count)
    }
}
