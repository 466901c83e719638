/*
 * Hosts the run sheet reorder screen for one run sheet id passed in the launch intent. onCreate
 * inflates the layout, builds a ReorderFragment from the id and then sets up the toolbar. The
 * toolbar image, the home menu item and the system back key each first ask the current
 * ReorderFragment whether it took the action, and only then does the activity close.
 */
package com.teltedex.app.bronze.component.reorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

class ReorderActivity : DefaultDrawerActivity() {
    companion object {
        fun newIntent(context: Context, runSheetId: String) =
            Intent(context, ReorderActivity::class.java).apply {
                // This key must match the one read in the fragment factory in onCreate.
                putExtra("run_sheet_id", runSheetId)
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_reorder)
        setContentFragment(R.id.fragment_container) {
            // Both the lambda argument and its run_sheet_id string must be non-null, or the !!
            // operators throw while the activity is being created.
            ReorderFragment.newInstance(it!!.getString("run_sheet_id")!!)
        }
        showGpsDialog()
    }

    private fun showGpsDialog() {
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).setOnClickListener {
            val fragment = currentFragment as? ReorderFragment
            // A true result means the fragment handled the tap, so the activity stays open. A null
            // or other fragment type falls through to finish().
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

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Home is routed through onBackPressed, so it gets the same fragment check as the
            // system back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        val fragment = currentFragment as? ReorderFragment
        // The fragment gets the first chance to consume the press. Only if it returns false, or is
        // not a ReorderFragment, does the default back run.
        if (fragment != null && fragment.onBackPressedHandled()) {
            return
        }
        super.onBackPressed()
    }
}
