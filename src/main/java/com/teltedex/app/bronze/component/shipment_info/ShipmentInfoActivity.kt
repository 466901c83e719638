/*
 * Shows the shipment list for one run sheet inside the drawer layout. createIntent puts the run
 * sheet id into the extras, and onCreate builds the content fragment from that id. It then sets up
 * a toolbar whose only navigation is a custom back button that finishes the activity.
 */
package com.teltedex.app.bronze.component.shipment_info

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.app.bronze.component.shipment.ShipmentFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage

class ShipmentInfoActivity : DefaultDrawerActivity() {

    companion object {
        @JvmField
        val extraRunSheetId = withUiPackage("EXTRA_RUNSHEET_ID")

        fun createIntent(context: Context, runSheetId: String): Intent {
            return Intent(context, ShipmentInfoActivity::class.java).apply {
                putExtra(extraRunSheetId, runSheetId)
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance on the back stack and
                // drops the activities above it, instead of stacking another copy.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        inflateContent(R.layout.contents_shipment_info)
        // Both the bundle and the id are asserted non-null, so starting this activity without
        // extraRunSheetId throws here.
        setContentFragment(R.id.fragment_container) { bundle ->
            ShipmentInfoFragment.newInstance(bundle!!.getString(extraRunSheetId)!!)
        }

        initToolbar()
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setHomeButtonEnabled(false)
        }
    }

    override fun onBackPressed() {
        // The fragment gets the back press first only when it is a ShipmentFragment. The default
        // behaviour runs when the cast fails, there is no fragment, or its onBackPressed returns
        // false.
        val shipmentFragment = currentFragment as? ShipmentFragment
        if (shipmentFragment?.onBackPressed() != true) {
            super.onBackPressed()
        }
    }
}
