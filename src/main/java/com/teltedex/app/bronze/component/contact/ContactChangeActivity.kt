/*
 * Hosts the phone-number change screen on the drawer base activity. onCreate inflates the screen's
 * content layout, places a ContactFragment in the fragment container, and then sets up the toolbar
 * and back button. createIntent sets clear-top and single-top, so reopening the screen while it is
 * already in the task removes the activities above it and reuses that instance instead of stacking
 * a new copy.
 */
package com.teltedex.app.bronze.component.contact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

class ContactChangeActivity : DefaultDrawerActivity() {

    companion object {
        fun createIntent(context: Context): Intent {
            return Intent(context, ContactChangeActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP }
        }
    }

    /**
     * Order matters here: the content layout is inflated before the fragment is placed into
     * fragment_container, and the toolbar views are looked up last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_contact_change)
        setContentFragment(R.id.fragment_container) {
            ContactFragment.newInstance()
        }

        setupToolbar()
    }

    private fun setupToolbar() {
        // The custom back button just finishes this activity, which returns to whatever is below
        // it in the task.
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).setOnClickListener {
            finish()
        }

        val toolbar = findViewById<Toolbar>(AppResourceIds.Ids.toolbar)
        // The action bar can be null, which is why it is checked. Its home/up arrow and title are
        // turned off and custom views are allowed, so btn_back is the screen's only back control.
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
