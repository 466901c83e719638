/*
 * Shows run-sheet orders as tappable rows, each with a one-based number, a client name and an
 * address summary. setOrders diffs the current list against the new one, with rows matched by
 * orderId and compared by equality, then replaces the backing list and notifies the RecyclerView.
 * Tapping a row passes its IndexedTaskPair to selectListener.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import kotlinx.android.extensions.LayoutContainer

class OrderAdapter(private val context: Context,
                   private val selectListener: (IndexedTaskPair) -> Unit) : RecyclerView.Adapter<OrderAdapter.OrderViewHolder>() {

  private val inflater = LayoutInflater.from(context)
  /**
   * The adapter owns this list; setOrders copies the given elements into it, so later adds or
   * removes on the caller's list are not seen.
   */
  private val orders = mutableListOf<IndexedTaskPair>()

  fun setOrders(data: List<IndexedTaskPair>) {
    // The diff must run before orders is cleared, because DiffCallback reads this same list as the
    // old one.
    val result = DiffUtil.calculateDiff(DiffCallback(orders, data))
    orders.clear()
    orders.addAll(data)
    result.dispatchUpdatesTo(this)

    // Rebinds every row after the dispatched updates.
    notifyDataSetChanged()
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderViewHolder = OrderViewHolder.create(inflater, parent)

  override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
    val indexedOrder = orders[position]
    holder.bind(context, indexedOrder, selectListener)
  }

  override fun getItemCount() = orders.size


  class OrderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    companion object {
      fun create(inflater: LayoutInflater, viewGroup: ViewGroup) = OrderViewHolder(inflater.inflate(R.layout.vt__reorder__order_selector__order, viewGroup, false))
    }

    /**
     * A fresh click listener is set on every bind, so a recycled row reports the order it now
     * shows.
     */
    fun bind(context: Context, indexedOrder: IndexedTaskPair, onClickListener: (IndexedTaskPair) -> Unit) {
      containerView.setOnClickListener(OrderClickListener(onClickListener, indexedOrder))
      // index is zero-based, so index 0 is shown as "1".
      containerView.findViewById<TextView>(R.id.index).text = (indexedOrder.index + 1).toString()
      containerView.findViewById<TextView>(R.id.name).text = indexedOrder.deliveryTask.client.name
      containerView.findViewById<TextView>(R.id.address).text = indexedOrder.deliveryTask.location.address.locationSummary
    }

    private class OrderClickListener(private val listener: (IndexedTaskPair) -> Unit, private val order: IndexedTaskPair) : View.OnClickListener {
      override fun onClick(view: View) {
        listener(order)
      }
    }
  }

  /**
   * Rows are matched by orderId and their contents compared with equals, so an order whose fields
   * change is updated in place instead of being removed and re-inserted.
   */
  class DiffCallback(private val prevOrders: List<IndexedTaskPair>,
                     private val currOrders: List<IndexedTaskPair>) : DiffUtil.Callback() {
    override fun getOldListSize() = prevOrders.size

    override fun getNewListSize() = currOrders.size

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = prevOrders[oldItemPosition] == currOrders[newItemPosition]

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = prevOrders[oldItemPosition].orderId == currOrders[newItemPosition].orderId
  }
}
