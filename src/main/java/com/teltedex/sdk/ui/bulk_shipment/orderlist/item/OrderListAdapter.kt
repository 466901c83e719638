/*
 * Backs the completed-orders RecyclerView with its own copy of the orders for one run sheet. Each
 * row is an OrderViewHolder that reports clicks to the given handler. replaceOrders is the only
 * method that changes the contents, and indexOfOrder maps an order id back to a row position.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.item

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery.completed.OrderViewHolder

class OrderListAdapter(private val handler: Handler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Null until the first replaceOrders call, so that call always takes the full-reset branch.
   */
  private var runSheetId: String? = null
  private val orders = ArrayList<CompletedOrder>()

  interface Handler : OrderViewHolder.OnOrderClickListener {

  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    return OrderViewHolder.Factory.create(inflater, parent, handler)
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    // Any other holder type is left unbound.
    if (holder is OrderViewHolder) {
      holder.bind(orders[position])
    }
  }

  override fun getItemCount(): Int {
    return orders.size
  }

  // A different run sheet resets the list; the same one is updated by diff.
  fun replaceOrders(runSheetId: String, orders: List<CompletedOrder>) {
    if (runSheetId != this.runSheetId) {
      this.orders.clear()
      this.orders.addAll(orders)
      notifyDataSetChanged()
    } else {
      // The diff must be computed before the list is cleared, because the callback holds
      // this.orders itself as the old list, and clearing it first would make every item look
      // inserted.
      val diffResult = DiffUtil.calculateDiff(
          OrderDiffCallback(this.orders, orders))
      this.orders.clear()
      this.orders.addAll(orders)
      // Dispatched after the contents are replaced, so the size and positions the adapter reports
      // already match the new list.
      diffResult.dispatchUpdatesTo(this)
    }
    this.runSheetId = runSheetId
  }

  private class OrderDiffCallback(private val prevOrders: List<CompletedOrder>,
      private val currOrders: List<CompletedOrder>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
      return prevOrders.size
    }

    override fun getNewListSize(): Int {
      return currOrders.size
    }

    /**
     * Rows count as the same item when their orderId matches, even if other fields differ.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      return prevOrders[oldItemPosition].order.orderId == currOrders[newItemPosition].order.orderId
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      // Uses CompletedOrder equality, so a matching id with changed fields produces a change
      // notification rather than a move.
      return prevOrders[oldItemPosition] == currOrders[newItemPosition]
    }
  }

  /**
   * Linear scan that returns the first position whose orderId matches, or -1 when there is no
   * match.
   */
  fun indexOfOrder(orderId: String): Int {
    orders.forEachIndexed { idx, it ->
      if (it.order.orderId == orderId) {
        return idx
      }
    }
    return -1
  }
}
