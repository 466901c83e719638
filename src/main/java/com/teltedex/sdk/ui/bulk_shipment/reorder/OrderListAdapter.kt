/*
 * Shows a list of IndexedTaskPair rows, each in a SelectableOrderViewHolder. submitOrders diffs
 * the old list against the new one by orderId and task fields, replaces the backing list,
 * dispatches the updates, then rebinds every tracked holder at its current position. That last
 * step refreshes rows even where the diff reported no change. Every holder is recorded in
 * boundHolders when created, and the exposed item decoration spaces only the first row.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.content.Context
import android.graphics.Rect
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.metrics.UiHelper

class OrderListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the attached RecyclerView between the attach and detach callbacks, and is null
     * otherwise.
     */
    private var recyclerView: RecyclerView? = null

    class ItemSpacingDecoration(
        private val context: Context
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            val position = parent.getChildLayoutPosition(view)
            // getChildLayoutPosition gives -1 for a view not yet laid out; such a view keeps
            // whatever offsets super set.
            if (position > -1) {
                // Adds 4dp above position 0 only; every other side and row gets zero offset.
                outRect.top = if (position == 0) UiHelper.dpToPx(context, 4f).toInt() else 0
                outRect.left = 0
                outRect.right = 0
                outRect.bottom = 0
            }
        }
    }

    /**
     * The backing list, mutated in place by submitOrders; its indexes are the adapter positions.
     */
    private val orders = arrayListOf<IndexedTaskPair>()

    private class OrderDiffCallback(
        private val prevOrders: List<IndexedTaskPair>,
        private val currOrders: List<IndexedTaskPair>
    ) : DiffUtil.Callback() {

        // Rows match by orderId alone, so moving an order shows as a move: [A, B] to [B, A] yields
        // one move, not two changes.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldData = prevOrders[oldItemPosition]
            val newData = currOrders[newItemPosition]

            return oldData.orderId == newData.orderId
        }

        override fun getOldListSize(): Int {
            return prevOrders.size
        }

        override fun getNewListSize(): Int {
            return currOrders.size
        }

        // A matched row counts as changed when either task differs by its equals.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = prevOrders[oldItemPosition]
            val newItem = currOrders[newItemPosition]

            return oldItem.orderId == newItem.orderId &&
                oldItem.pickupTask == newItem.pickupTask &&
                oldItem.deliveryTask == newItem.deliveryTask
        }

    }

    /**
     * Every holder ever created is added here; the set ignores duplicates.
     */
    private val boundHolders = hashSetOf<RecyclerView.ViewHolder>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The total count is passed so the row can render relative to list length.
        if (holder is SelectableOrderViewHolder) {
            val order = orders[position]
            holder.bind(order, orders.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val vh = SelectableOrderViewHolder.create(inflater, parent)
        boundHolders.add(vh)
        return vh
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun getItemCount() = orders.size

    fun submitOrders(orders: List<IndexedTaskPair>) {
        // The diff must run before clear(): the callback reads this.orders directly, and an
        // emptied list would make every item look inserted.
        val result = DiffUtil.calculateDiff(OrderDiffCallback(this.orders, orders))
        this.orders.clear()
        this.orders.addAll(orders)
        // Dispatch happens after the list is replaced, so binds triggered by the updates read the
        // new data.
        result.dispatchUpdatesTo(this)
        boundHolders.forEach {
            if (it is SelectableOrderViewHolder) {
                // adapterPosition accounts for the dispatched updates; holders that are not bound
                // or were removed report NO_POSITION and are skipped.
                val position = it.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    it.bind(orders[position])
                }
            }
        }
    }

    /**
     * Given to callers to add to their RecyclerView, so that the first row gets its top spacing.
     */
    val itemDecoration: RecyclerView.ItemDecoration = ItemSpacingDecoration(context)

}
