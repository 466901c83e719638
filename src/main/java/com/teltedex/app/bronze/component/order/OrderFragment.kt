/*
 * An order fragment that, after the base binding, passes each bound order to its host so the map
 * button follows the order status.
 */
package com.teltedex.app.bronze.component.order

import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.ui.bulk_shipment.action.BulkOrderFragment

class OrderFragment : BulkOrderFragment() {
  companion object {
    fun newInstance(
      runSheetId: String,
      orderId: String
    ): OrderFragment {
      return OrderFragment().apply {
        arguments = createArguments(runSheetId, orderId)
      }
    }
  }

  override fun bindOrder(order: Order) {
    super.bindOrder(order)

    activity?.let {
      // Skipped when the host is another activity or the activity is finishing.
      if (it is OrderActivity && !it.isFinishing) {
        it.updateMapButton(order)
      }
    }
  }
}
