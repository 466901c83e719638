/*
 * Compares RouteNode lists for DiffUtil by plain equality, so item and content checks agree, and a
 * changed node is reported as a removal plus an insertion.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import android.support.v7.util.DiffUtil

class NodeDiffCallback(private val prev: List<RouteNode>, private val curr: List<RouteNode>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        prev[oldItemPosition] == curr[newItemPosition]

    override fun getOldListSize() = prev.size

    override fun getNewListSize() = curr.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        prev[oldItemPosition] == curr[newItemPosition]

}
