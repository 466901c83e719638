/*
 * Shows ParcelAction rows in a RecyclerView and hands the optional listener to each holder.
 * updateParcelActions replaces the list and lets DiffUtil update only the changed rows.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

internal class ParcelActionAdapter(
    private val listener: ParcelViewHolder.ActionListener? = null
) : RecyclerView.Adapter<ParcelViewHolder>() {

    /**
     * Owned by the adapter: callers' lists are copied in, not kept.
     */
    private val parcelActions = arrayListOf<ParcelAction>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParcelViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ParcelViewHolder.Factory.create(inflater, parent, listener)
    }

    override fun onBindViewHolder(holder: ParcelViewHolder, position: Int) {
        holder.bind(parcelActions[position])
    }

    override fun getItemCount() = parcelActions.size

    fun updateParcelActions(parcelActions: List<ParcelAction>) {
        // The diff must be computed before clear(), because the callback reads this same list as
        // the old state.
        val diff = DiffUtil.calculateDiff(DiffCallback(this.parcelActions, parcelActions))

        this.parcelActions.clear()
        this.parcelActions.addAll(parcelActions)

        diff.dispatchUpdatesTo(this)
    }

    private class DiffCallback(
        private val prevActions: List<ParcelAction>,
        private val currActions: List<ParcelAction>
    ) : DiffUtil.Callback() {
        override fun getOldListSize() = prevActions.size
        override fun getNewListSize() = currActions.size
        /**
         * Rows match by parcel id, so a parcel whose fields change is updated in place rather than
         * removed and reinserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            prevActions[oldItemPosition].parcel.id == currActions[newItemPosition].parcel.id

        /**
         * Data-class equality compares parcel, completed, cancelCode and cancelReason, so toggling
         * a check rebinds that row.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
            prevActions[oldItemPosition] == currActions[newItemPosition]
    }
}
