/*
 * Shows a map for a run sheet and an optional order: createIntent stores the ids as extras,
 * onCreate builds a MapFragment from the bundle given to setContentFragment, and back presses go
 * first to the drawer, then to the fragment, then to the default handling.
 */
package com.teltedex.app.bronze.component.map

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds.Ids
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

class MapActivity : DefaultDrawerActivity() {
  companion object {
    fun createIntent(
      context: Context,
      runSheetId: String,
      orderId: String?
    ): Intent {
      return Intent(context, MapActivity::class.java).apply {
        putExtra("run_sheet_id", runSheetId)
        // A null order id leaves the order key out of the intent entirely.
        orderId?.let {
          putExtra("order_id", orderId)
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    inflateContent(R.layout.contents_map)

    setContentFragment(R.id.fragment_container) {
      // Throws if no bundle is passed to the lambda.
      val arguments = it!!

      MapFragment.newInstance(
        runSheetId = arguments.getString("run_sheet_id"),
        orderId = arguments.getString("order_id")
      )
    }

    showGpsDialog()
  }

  private fun showGpsDialog() {
    findViewById<ImageView>(Ids.btn_back).setOnClickListener { finish() }
  }

  override fun onBackPressed() {
    // When closeDrawer returns false, the fragment sees the press first, and a true result from
    // consumeBackPress stops it here.
    if (!closeDrawer()) {
      (currentFragment as MapFragment?)?.let {
        if (it.consumeBackPress()) {
          return
        }
      }

      super.onBackPressed()
    }
  }
}
