/*
 * Shows indexed delivery tasks in a RecyclerView, one row per task with its 1-based position,
 * client name and address summary. setOrders diffs the new list against the held copy, replaces
 * the copy, then notifies the RecyclerView. Rows are inflated by the holder's factory and filled
 * in onBindViewHolder. Tapping a row passes that row's IndexedTaskPair to the listener given at
 * construction.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import kotlinx.android.extensions.LayoutContainer

class OrderListAdapter(
        private val context: Context,
        private val selectListener: (IndexedTaskPair) -> Unit
) : RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    private val orders = arrayListOf<IndexedTaskPair>()

    fun setOrders(data: List<IndexedTaskPair>) {
        //Use DiffUtil
        val result = DiffUtil.calculateDiff(OrderDiffCallback(this.orders, data))
        this.orders.run {
            clear()
            addAll(data)
        }
        // Updates are dispatched only after the copy is replaced, so rebinding reads the new
        // orders.
        result.dispatchUpdatesTo(this)
        notifyDataSetChanged()
    }

    override fun getItemCount() = orders.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OrderViewHolder.create(inflater, parent)

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        val indexedOrder = orders[position]
        holder.bind(context, indexedOrder, selectListener)
    }

    class OrderDiffCallback(private val prevOrders: List<IndexedTaskPair>, private val currOrders: List<IndexedTaskPair>) : DiffUtil.Callback() {
        /**
         * Rows match by orderId, so a task whose other fields change keeps its row and is reported
         * as changed, not removed and reinserted.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = prevOrders[oldItemPosition].orderId == currOrders[newItemPosition].orderId

        override fun getOldListSize() = prevOrders.size

        override fun getNewListSize() = currOrders.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = prevOrders[oldItemPosition] == currOrders[newItemPosition]

    }

    class OrderViewHolder(
        override val containerView: View
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bind(context: Context, indexedOrder: IndexedTaskPair, onClickListener: (IndexedTaskPair) -> Unit) =
            with(containerView) {
                // The listener is set again on every bind, so a recycled row reports the task it
                // now shows.
                itemView.setOnClickListener { onClickListener.invoke(indexedOrder) }
                // The stored index starts at zero, so index 0 is shown as 1.
                findViewById<TextView>(BulkShipmentResources.id.index).text = (indexedOrder.index + 1).toString()
                findViewById<TextView>(BulkShipmentResources.id.name).text = indexedOrder.deliveryTask.client.name
                findViewById<TextView>(BulkShipmentResources.id.address).text = indexedOrder.deliveryTask.location.address.locationSummary
            }

        companion object Factory {
            fun create(inflater: LayoutInflater, viewGroup: ViewGroup): OrderViewHolder {
                // attachToRoot is false because the RecyclerView adds the row itself, while the
                // parent still supplies layout params.
                val view = inflater.inflate(BulkShipmentResources.layout.vt__reorder__order_selector__order, viewGroup, false)
                return OrderViewHolder(view)
            }
        }
    }

}
