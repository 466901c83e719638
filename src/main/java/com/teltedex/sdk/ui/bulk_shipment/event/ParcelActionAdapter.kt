/*
 * Shows a list of parcel actions in a RecyclerView, using one row layout for every position and
 * passing clicks to the optional listener. setParcels replaces the whole list and animates only
 * the rows that differ.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

class ParcelActionAdapter(private val listener: ParcelActionViewHolder.Listener? = null) :
    RecyclerView.Adapter<ParcelActionViewHolder>() {

    private val parcels = ArrayList<ParcelAction>()

    fun createParcelHolder(parent: ViewGroup, moduleId: Int): ParcelActionViewHolder {
        return ParcelActionViewHolder.create(LayoutInflater.from(parent.context), parent, listener)
    }

    fun bindParcelHolder(holder: ParcelActionViewHolder, modulePosition: Int) {
        holder.bind(parcels[modulePosition])
    }

    override fun getItemCount(): Int {
        return parcels.size
    }

    fun setParcels(parcels: List<ParcelAction>) {
        // The diff has to run before the clear, because the callback holds this.parcels by
        // reference and would otherwise compare the new list with itself.
        val result = DiffUtil.calculateDiff(ParcelActionDiffCallback(this.parcels, parcels))
        this.parcels.clear()
        this.parcels.addAll(parcels)
        // The updates are sent after the swap so that rebinds triggered by the notify calls read
        // the new items.
        result.dispatchUpdatesTo(this)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParcelActionViewHolder {
        return createParcelHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ParcelActionViewHolder, position: Int) {
        bindParcelHolder(holder, position)
    }
}
