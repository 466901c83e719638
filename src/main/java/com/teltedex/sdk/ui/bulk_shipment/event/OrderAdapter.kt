/*
 * Shows a list of orders, each with its parcel actions, as OrderViewHolder rows in a RecyclerView,
 * and passes the optional listener to every row it creates. setOrders compares the new list with
 * the held copy by order id and by full equality, replaces the contents, and sends the detailed
 * changes to the RecyclerView. It then refreshes the index label of each tracked holder that still
 * has a position, because moves and removals change the numbers shown in rows whose contents did
 * not change.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

class OrderAdapter(
        private val listener: OrderViewHolder.OrderListener? = null
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val orders = ArrayList<OrderWithParcelActionList>()
    /**
     * Every holder created by onCreateViewHolder is added here so setOrders can renumber it later;
     * nothing in this class removes holders.
     */
    private val viewHolders = HashSet<RecyclerView.ViewHolder>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return OrderViewHolder.create(inflater, parent, listener).also { holder ->
            viewHolders.add(holder)
        }
    }

    override fun getItemCount(): Int = orders.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is OrderViewHolder){
            holder.bind(orders[position])
        }
    }

    fun setOrders(orders: List<OrderWithParcelActionList>){
        // The diff must be calculated before this.orders is cleared, because the callback reads
        // the old list by reference and would otherwise see it empty.
        val result = DiffUtil.calculateDiff(OrdersDiffCallback(this.orders, orders))
        this.orders.clear()
        this.orders.addAll(orders)
        result.dispatchUpdatesTo(this)
        viewHolders.forEach { holder ->
            if(holder is OrderViewHolder && holder.adapterPosition != RecyclerView.NO_POSITION){
                holder.updateIndex()
            }
        }
    }

    private class OrdersDiffCallback(private val prevOrders: List<OrderWithParcelActionList>,
                                     private val currOrders: List<OrderWithParcelActionList>): DiffUtil.Callback(){
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return prevOrders[oldItemPosition].order.orderId == currOrders[newItemPosition].order.orderId
        }
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return prevOrders[oldItemPosition] == currOrders[newItemPosition]
        }
        override fun getOldListSize(): Int {
            return prevOrders.size
        }
        override fun getNewListSize(): Int {
            return currOrders.size
        }
    }
}
