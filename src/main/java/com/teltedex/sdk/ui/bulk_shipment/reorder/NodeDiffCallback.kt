/*
 * Describes to DiffUtil how two node lists differ, using full equality both for item identity and
 * for contents.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.support.v7.util.DiffUtil

class NodeDiffCallback(
    private val prev: List<Node>,
    private val curr: List<Node>
) : DiffUtil.Callback() {

    /**
     * Identity is full equality, so a node whose field changes (for example, selected flipping) is
     * reported as a removal plus an insertion, not a change.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldNode = prev[oldItemPosition]
        val newNode = curr[newItemPosition]

        return oldNode == newNode
    }

    override fun getOldListSize(): Int {
        return prev.size
    }

    override fun getNewListSize(): Int {
        return curr.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val oldNode = prev[oldItemPosition]
        val newNode = curr[newItemPosition]

        return oldNode == newNode
    }
}
