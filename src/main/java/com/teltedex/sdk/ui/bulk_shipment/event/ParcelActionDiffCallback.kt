/*
 * Tells DiffUtil how two parcel-action lists differ: rows match by parcel id, and a matched row
 * redraws when any ParcelAction field differs.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.support.v7.util.DiffUtil

class ParcelActionDiffCallback(
    private val oldList: List<ParcelAction>,
    private val newList: List<ParcelAction>
) : DiffUtil.Callback() {
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    /**
     * Matching by id lets a parcel whose status changed redraw in place instead of being removed
     * and re-inserted.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition].parcel.id == newList[newItemPosition].parcel.id
    }
}
