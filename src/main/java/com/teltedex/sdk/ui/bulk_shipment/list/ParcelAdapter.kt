/*
 * Shows one row per Parcel2 through ParcelViewHolder. updateParcels diffs the old and new lists,
 * replaces the contents, and recomputes whether every parcel is cancelled. It then dispatches the
 * diff so only changed rows are notified. Each bind passes that flag on, so a row can tell a lone
 * cancellation from a fully cancelled list.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.core.model.TaskStatus

internal class ParcelAdapter(private val listener: ParcelViewHolder.ErrorClickListener? = null) :
  RecyclerView.Adapter<ParcelViewHolder>() {

  private val parcels = mutableListOf<Parcel2>()
  /**
   * True when every parcel is CANCELLED; Kotlin's all also gives true for an empty list.
   */
  private var allCancelled: Boolean = false

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ParcelViewHolder {
    val inflater = LayoutInflater.from(parent!!.context)
    return ParcelViewHolder.create(inflater, parent, listener)
  }

  override fun onBindViewHolder(
    holder: ParcelViewHolder,
    position: Int
  ) {
    holder?.bind(parcels[position], allCancelled)
  }

  override fun getItemCount(): Int {
    return parcels.size
  }

  fun updateParcels(newParcels: List<Parcel2>) {
    val diffCallback = ParcelDiffCallback(parcels, newParcels)
    // The callback holds the live parcels list as prev, so the diff must be computed before the
    // clear below; clearing first would diff against an empty list.
    val diffResult = DiffUtil.calculateDiff(diffCallback)

    parcels.clear()
    parcels.addAll(newParcels)
    allCancelled = newParcels.all { it.pickupStatus == TaskStatus.CANCELLED }

    diffResult.dispatchUpdatesTo(this)
  }

  private class ParcelDiffCallback(
    private val prev: List<Parcel2>,
    private val curr: List<Parcel2>
  ) : DiffUtil.Callback() {

    /**
     * Rows count as the same parcel by id, which lets DiffUtil detect moves; areContentsTheSame
     * then compares whole Parcel2 values to decide on a rebind.
     */
    override fun areItemsTheSame(
      oldItemPosition: Int,
      newItemPosition: Int
    ): Boolean {
      @Suppress("UnnecessaryVariable")
      val v = prev[oldItemPosition].id == curr[newItemPosition].id
      return v
    }

    override fun getOldListSize(): Int {
      return prev.size
    }

    override fun getNewListSize(): Int {
      return curr.size
    }

    override fun areContentsTheSame(
      oldItemPosition: Int,
      newItemPosition: Int
    ): Boolean {
      @Suppress("UnnecessaryVariable")
      val v = prev[oldItemPosition] == curr[newItemPosition]
      return v
    }
  }
}
