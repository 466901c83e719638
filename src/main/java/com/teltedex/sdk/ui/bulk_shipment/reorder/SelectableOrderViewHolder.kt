/*
 * A row in the draggable reorder list that shows an order's one-based number and switches between
 * a normal and a selected look. select and deselect act only when the selected flag actually
 * changes, so repeated calls do nothing. A selected row is deselected once the drag state reports
 * that dragging has stopped.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.model.IndexedTaskPair
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer

class SelectableOrderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

  private var selected: Boolean = false

  /**
   * Set only by the two-argument bind; left at 0, it keeps the down arrow hidden for any
   * non-negative index.
   */
  private var position: Int = 0

  private var order: IndexedTaskPair? = null

  companion object {
    fun create(inflater: LayoutInflater, parent: ViewGroup) = SelectableOrderViewHolder(inflater.inflate(R.layout.vt__reorder__order, parent, false))
  }

  fun bind(order: IndexedTaskPair) {
    this.order = order
    containerView.findViewById<TextView>(R.id.index).text = (order.index + 1).toString()
  }

  fun bind(order: IndexedTaskPair, position: Int) {
    order.orderId

    this.order = order
    this.position = position

    containerView.findViewById<TextView>(R.id.index).text = (order.index + 1).toString()
    // The number starts disabled and is enabled only while the row is selected.
    containerView.findViewById<TextView>(R.id.index).isEnabled = false
  }

  fun onDragStateChanged(statusModel: DragState, statePosition: Int) {
    // Only the end of a drag matters here; a row that isn't selected is left as it is.
    if (selected && !statusModel.isDragging) {
      deselect()
    }
  }

  fun select() {
    if (!selected) {
      selected = true
      containerView.findViewById<TextView>(R.id.index).isEnabled = selected
      containerView.findViewById<View>(R.id.selected_bg).visibility = View.VISIBLE
      containerView.findViewById<View>(R.id.normal_bg).visibility = View.GONE
      // The up arrow shows for any index above 0. The down arrow shows only when the index is
      // below position - 1, so index 2 with position 5 shows both.
      containerView.findViewById<ImageView>(R.id.arrow_up).setVisible((order?.index ?: 0) > 0)
      containerView.findViewById<ImageView>(R.id.arrow_down).setVisible((order?.index ?: 0) < position - 1)
    }
  }

  fun deselect() {
    if (selected) {
      selected = false
      containerView.findViewById<TextView>(R.id.index).isEnabled = selected
      containerView.findViewById<View>(R.id.selected_bg).visibility = View.GONE
      containerView.findViewById<View>(R.id.normal_bg).visibility = View.VISIBLE
      containerView.findViewById<ImageView>(R.id.arrow_up).visibility = View.GONE
      containerView.findViewById<ImageView>(R.id.arrow_down).visibility = View.GONE
    }
  }
}
