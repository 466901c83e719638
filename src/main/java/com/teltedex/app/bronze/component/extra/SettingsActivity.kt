/*
 * Hosts the settings screen on the drawer base activity. onCreate inflates the settings content
 * layout, places a FileShareFragment in the fragment container, and then wires the toolbar.
 * createIntent uses clear-top plus single-top, so an instance already in the task is brought
 * forward with the activities above it cleared, rather than a second copy being created.
 */
package com.teltedex.app.bronze.component.extra

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

class SettingsActivity : DefaultDrawerActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_settings)
        // The fragment comes from a factory lambda, and it is created only after the settings
        // content layout has been inflated.
        setContentFragment(R.id.fragment_container) {
            FileShareFragment.newInstance()
        }

        setupToolbar()
    }

    private fun setupToolbar() {
        // Back navigation uses this custom button, which finishes the activity.
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).setOnClickListener {
            finish()
        }

        val toolbar = findViewById<Toolbar>(AppResourceIds.Ids.toolbar)
        // The null check covers a missing action bar. Up, home and the title are disabled while
        // custom views are allowed, so only btn_back navigates back.
        setSupportActionBar(toolbar)
        val bar = getSupportActionBar()
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false)
            bar.setDisplayShowTitleEnabled(false)
            bar.setDisplayShowCustomEnabled(true)
            bar.setHomeButtonEnabled(false)
        }
    }
}
