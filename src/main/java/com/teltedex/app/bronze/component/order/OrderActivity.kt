/*
 * Shows one order of a run sheet, with a toolbar map button that opens MapActivity for the same
 * ids. onCreate reads both extras into the lateinit fields, installs an OrderFragment and sets up
 * the toolbar. The map button starts hidden, and OrderFragment calls updateMapButton once an order
 * is bound.
 */
package com.teltedex.app.bronze.component.order

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds.Ids
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.app.bronze.component.map.MapActivity
import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.OrderStatus

class OrderActivity : DefaultDrawerActivity() {
  companion object {
    fun createIntent(
      context: Context,
      runSheetId: String,
      orderId: String
    ): Intent {
      return Intent(context, OrderActivity::class.java).apply {
        putExtra("run_sheet_id", runSheetId)
        putExtra("order_id", orderId)
      }
    }
  }

  /**
   * Set in onCreate from the intent before any other use; reading them earlier throws.
   */
  private lateinit var runSheetId: String
  private lateinit var orderId: String

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    runSheetId = intent.getStringExtra("run_sheet_id")
    orderId = intent.getStringExtra("order_id")

    inflateContent(R.layout.contents_order)

    // An IllegalStateException from fragment or toolbar setup goes to exceptionHandler rather than
    // propagating out of onCreate.
    try {
      setContentFragment(R.id.fragment_container) {
        OrderFragment.newInstance(
          runSheetId = runSheetId,
          orderId = orderId
        )
      }

      showGpsDialog()
    } catch (e: IllegalStateException) {
      exceptionHandler.handle(e)
    }
  }

  fun updateMapButton(order: Order) {
    // Only AWAITING_PICKUP and OUT_FOR_DELIVERY show the button; any other status hides it.
    val show = when (order.status) {
      OrderStatus.AWAITING_PICKUP,
      OrderStatus.OUT_FOR_DELIVERY -> true
      else -> false
    }

    // INVISIBLE keeps the button's layout space when hidden.
    findViewById<ImageView>(Ids.btn_map).visibility = if (show) View.VISIBLE else View.INVISIBLE
  }

  private fun showGpsDialog() {
    findViewById<ImageView>(Ids.btn_back).setOnClickListener { finish() }

    setSupportActionBar(findViewById(Ids.toolbar))
    supportActionBar?.apply {
      setDisplayHomeAsUpEnabled(false)
      setDisplayShowTitleEnabled(false)
      setDisplayShowCustomEnabled(true)
      setHomeButtonEnabled(false)
    }

    findViewById<ImageView>(Ids.btn_map).setOnClickListener { openMapScreen() }
    // Stays hidden until updateMapButton sees a qualifying order status.
    findViewById<ImageView>(Ids.btn_map).visibility = View.INVISIBLE
  }

  private fun openMapScreen() {
    startActivity(MapActivity.createIntent(this, runSheetId, orderId))
  }
}
