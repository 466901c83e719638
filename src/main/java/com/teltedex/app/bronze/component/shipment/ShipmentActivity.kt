/*
 * Hosts the bulk shipment screen for one run sheet and reads its id and display name from the
 * launch intent. onCreate stores both in lateinit fields, inflates the content, shows a
 * ShipmentFragment for the id and puts the name in the toolbar title. Back handling goes to the
 * drawer first, then the fragment, then the default behaviour.
 */
package com.teltedex.app.bronze.component.shipment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.sdk.ui.common.metrics.UiHelper

class ShipmentActivity : DefaultDrawerActivity() {
    companion object {
        @JvmField
        val EXTRA_RUNSHEET_ID = UiHelper.withUiPackage("EXTRA_RUNSHEET_ID")
        @JvmField
        val EXTRA_RUNSHEET_NAME = UiHelper.withUiPackage("EXTRA_RUNSHEET_NAME")

        fun newIntent(context: Context, runSheetId: String, scheduleName: String) =
            Intent(context, ShipmentActivity::class.java).apply {
                putExtra(EXTRA_RUNSHEET_ID, runSheetId)
                putExtra(EXTRA_RUNSHEET_NAME, scheduleName)
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
    }

    /**
     * Both fields are set at the top of onCreate, before the fragment factory reads runSheetId and
     * showGpsDialog reads runSheetName.
     */
    private lateinit var runSheetName: String
    private lateinit var runSheetId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent!!
        runSheetId = data.getStringExtra(EXTRA_RUNSHEET_ID)
        runSheetName = data.getStringExtra(EXTRA_RUNSHEET_NAME)
        inflateContent(R.layout.contents_shipment)
        setContentFragment(R.id.fragment_container) { ShipmentFragment.newInstance(runSheetId) }
        showGpsDialog()
    }

    private fun showGpsDialog() {
        findViewById<TextView>(AppResourceIds.Ids.toolbar_title).text = runSheetName
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).setOnClickListener {
            val fragment = currentFragment as? ShipmentFragment
            // If the fragment returns true, the tap is consumed and the activity stays open. This
            // path does not run the drawer check in onBackPressed.
            if (fragment != null && fragment.discardChangesIfNeeded()) {
                return@setOnClickListener
            }
            finish()
        }
        setSupportActionBar(findViewById(AppResourceIds.Ids.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setHomeButtonEnabled(false)
        }
    }

    override fun onBackPressed() {
        // If the drawer closes here, that consumes the press and neither the fragment nor the
        // default back runs.
        if (closeDrawer()) return
        val fragment = currentFragment as? ShipmentFragment
        if (fragment != null && fragment.onBackPressed()) return
        super.onBackPressed()
    }
}
