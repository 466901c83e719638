package com.teltedex.sdk.ui.bulk_shipment.list

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.OffsetListUpdateCallback

internal class OrderAdapter(private val actionHandler: OrderViewHolder.ActionHandler) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  private var header: Warehouse? = null
  private val orders = mutableListOf<OrderWithActionResult>()

  /**
   * While orders exist, the header is position 0, so its presence changing from null to non-null
   * inserts that row and the reverse removes it. Null to null notifies nothing.
   */
  fun setHeader(newHeader: Warehouse?) {
    val prevHeader = header
    header = newHeader
    if (orders.isEmpty()) return
    if (prevHeader != null && newHeader != null) {
      notifyItemChanged(0)
    } else if (prevHeader == null && newHeader != null) {
      notifyItemInserted(0)
    } else if (prevHeader != null && newHeader == null) {
      notifyItemRemoved(0)
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int
  ) {
    // Order rows sit one past their list index when the header takes position 0.
    when (holder) {
      is ShipmentInfoHeaderViewHolder ->
        holder.bindSummary(
          header!!,
          orders.map { it.order })

      is OrderViewHolder -> {
        val index = if (header != null) position - 1 else position
        holder.bind(orders[index], index)
      }
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    val inflater = LayoutInflater.from(parent!!.context)
    return if (viewType == EXPECTED_ITEM_HEADER) {
      ShipmentInfoHeaderViewHolder.create(inflater, parent)
    } else {
      OrderViewHolder.create(
        inflater,
        parent,
        actionHandler
      )
    }
  }

  override fun getItemViewType(position: Int): Int {
    // Position 0 is typed as the header only when `header` is set.
    return if (position == 0 && header != null) EXPECTED_ITEM_HEADER else EXPECTED_ITEM_ORDER
  }

  override fun getItemCount(): Int {
    // 주문이 1개 이상이면 헤더
    return if (orders.size == 0) 0 else if (header != null) orders.size + 1 else orders.size
  }

  fun updateOrders(newOrders: List<OrderWithActionResult>) {
    val hadOrders = orders.isNotEmpty()
    val hasOrders = newOrders.isNotEmpty()

    // Built before `orders` is cleared, because the callback holds this same list as its old side.
    val diffCallback = OrderDiffCallback(orders, newOrders)
    val diffResult = DiffUtil.calculateDiff(diffCallback)

    orders.clear()
    orders.addAll(newOrders)

    // The header row follows the order list. The first orders insert it, and losing the last order
    // removes it. Otherwise it is refreshed, because its summary is built from the orders.
    if (header != null && hadOrders != hasOrders) {
      if (hasOrders) notifyItemInserted(0) else notifyItemRemoved(0)
    } else if (header != null) {
      if (hasOrders) notifyItemChanged(0)
    }

    // Diff positions index the order list, while in the adapter each order sits one row lower
    // whenever the header row is shown. Hence the shift of 1 then, so a diff insert at 0 lands at
    // adapter row 1.
    diffResult.dispatchUpdatesTo(
      OffsetListUpdateCallback(this, positionOffset = if (hasOrders && header != null) 1 else 0))
  }

  private class OrderDiffCallback(
    private val prev: List<OrderWithActionResult>,
    private val curr: List<OrderWithActionResult>
  ) : DiffUtil.Callback() {

    override fun areItemsTheSame(
      oldItemPosition: Int,
      newItemPosition: Int
    ): Boolean {
      @Suppress("UnnecessaryVariable")
      val v = prev[oldItemPosition].order.orderId == curr[newItemPosition].order.orderId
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

  companion object {
    private const val EXPECTED_ITEM_HEADER = 0
    private const val EXPECTED_ITEM_ORDER = 1
  }
}
