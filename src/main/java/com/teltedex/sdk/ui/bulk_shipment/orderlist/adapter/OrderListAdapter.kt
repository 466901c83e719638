/*
 * Backs a RecyclerView of in-progress orders with one header row at position 0, then one row per
 * order, so adapter position p shows orders[p - 1] and an empty list shows no rows at all, header
 * included. Data only enters through setOrders: a new run sheet id replaces everything, while the
 * same id is diffed by order id and dispatched with the header offset. The first order counts as
 * current, both for its own row and for the header's deadline. The attached RecyclerView is kept
 * for lookups, and attach, detach, startPolling and stopPolling are forwarded to the
 * VisiblePollTimer.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.OffsetListUpdateCallback
import com.teltedex.sdk.ui.common.VisiblePollTimer

internal class OrderListAdapter(private val handler: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One handler type, so the same object can be handed to both kinds of view holder.
     */
    internal interface Listener : InprogressHeaderViewHolder.HeaderActions, OrderViewHolder.ClickListener

    companion object {
        private const val TYPE_INPROGRESS_HEADER = 0
        private const val TYPE_ORDER = 1
    }

    /**
     * Set only while attached; findViewHolderByOrderId returns null when it is null.
     */
    private var recyclerView: RecyclerView? = null

    /**
     * Starts null and the parameter is non-null, so the first setOrders call always takes the
     * full-reload path.
     */
    private var runSheetId: String? = null
    private val orders = arrayListOf<InprogressOrder>()

    private val visibilityTracker = VisiblePollTimer(30000L)

    fun startPolling() { visibilityTracker.start() }
    fun stopPolling() { visibilityTracker.stop() }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        this.recyclerView = recyclerView
        visibilityTracker.attach(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        visibilityTracker.detach(recyclerView)

        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_INPROGRESS_HEADER -> InprogressHeaderViewHolder.create(inflater, parent, handler)
            TYPE_ORDER -> OrderViewHolder.create(inflater, parent, handler)
            else -> error("Invalid view type : $viewType")
        }
    }

    /**
     * No orders means no header either; 3 orders give a count of 4.
     */
    override fun getItemCount(): Int = when {
        orders.isEmpty() -> 0
        else -> orders.size + 1 // for header view
    }

    override fun getItemViewType(position: Int): Int = if (position < 1) TYPE_INPROGRESS_HEADER else TYPE_ORDER

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is OrderViewHolder -> {
                // Position 1 maps to orders[0], the only order bound as current.
                val index = position - 1
                val order = orders[index]
                holder.bind(order, isCurrent = index == 0)
            }
            is InprogressHeaderViewHolder -> {
                if(orders.size > 0) {
                    val deadline = orders[0].order.deliveryTask.estimatedArrivalAt
                    holder.setDeadline(deadline)
                }
            }
            else -> {}
        }
    }

    fun setOrders(runSheetId: String, orders: List<InprogressOrder>) {
        // A different run sheet is treated as unrelated data: no diff, just a full rebind.
        if (runSheetId != this.runSheetId) {
            this.orders.clear()
            this.orders.addAll(orders)

            notifyDataSetChanged()
        } else {
            // Example: going from 3 orders to none, the diff's three removals are dispatched first
            // at positions 1 to 3, then the header at 0 is removed, so the count goes from 4 to 0.
            val hadOrders = this.orders.isNotEmpty()
            val hasOrders = orders.isNotEmpty()

            // The callback holds this.orders itself, not a copy, so the diff must be computed
            // before the list is cleared.
            val result = DiffUtil.calculateDiff(OrderDiffCallback(this.orders, orders))
            this.orders.clear()
            this.orders.addAll(orders)

            // Order positions are shifted by one because of the header row
            if (!hasOrders) result.dispatchUpdatesTo(OffsetListUpdateCallback(this, 1))
            when {
                // The header row appears or disappears when the list goes from empty to non-empty
                // or back. Otherwise it is rebound so its deadline follows the new first order.
                // An added header is notified before the offset diff and a removed one after it,
                // since the diff assumes the header row is in place.
                hadOrders != hasOrders -> if (hasOrders) notifyItemRangeInserted(0, 1) else notifyItemRangeRemoved(0, 1)
                hasOrders -> notifyItemRangeChanged(0, 1)
                else -> {
                }
            }
            // Example: going from 2 orders to 3 with one added at the end, the existing header is
            // rebound at 0, then the insertion at new index 2 is dispatched as position 3.
            if (hasOrders) result.dispatchUpdatesTo(OffsetListUpdateCallback(this, 1))
        }

        // Stored last, so the comparison above sees the previous id.
        this.runSheetId = runSheetId
    }

    /**
     * The header position and any out-of-range position both give null.
     */
    fun getOrder(position: Int): InprogressOrder? = when {
        position < 1 -> null
        else -> orders.getOrNull(position - 1)
    }

    fun findViewHolderByOrderId(orderId: String): RecyclerView.ViewHolder? {
        val index = orders.indexOfFirst { it.order.orderId == orderId }
        return when {
            // Also null when that row is not currently laid out.
            index > -1 -> recyclerView?.findViewHolderForAdapterPosition(index + 1)
            else -> null
        }
    }
    
    /**
     * Returns the adapter position with the header counted, or -1 if no order has that id; if ids
     * repeat, the first match wins.
     */
    fun getPositionOfOrder(orderId: String): Int {
        val index = orders.indexOfFirst { it.order.orderId == orderId }
        return when {
            index < 0 -> -1
            else -> index + 1
        }
    }

    /**
     * Rows are matched by order id; a matched row is rebound only when the two InprogressOrder
     * values are not equal.
     */
    private class OrderDiffCallback(
        private val prev: List<InprogressOrder>,
        private val curr: List<InprogressOrder>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = prev.size
        override fun getNewListSize(): Int = curr.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            prev[oldItemPosition].order.orderId == curr[newItemPosition].order.orderId

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            prev[oldItemPosition] == curr[newItemPosition]
    }
}
