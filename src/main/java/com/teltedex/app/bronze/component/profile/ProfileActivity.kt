/*
 * Hosts the profile screen. onCreate inflates the profile content layout into the drawer base
 * activity, places a ProfileFragment in the fragment container and then sets up the toolbar. The
 * static newIntent builds the launch intent with no extras.
 */
package com.teltedex.app.bronze.component.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity

class ProfileActivity : DefaultDrawerActivity() {
    companion object {
        fun newIntent(context: Context) =
            Intent(context, ProfileActivity::class.java).apply {
                // CLEAR_TOP together with SINGLE_TOP reuses an instance already in the task and
                // removes the activities above it, so a second copy is not stacked.
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_profile)
        setContentFragment(R.id.fragment_container) { ProfileFragment.newInstance() }
        showGpsDialog()
    }

    private fun showGpsDialog() {
        // The custom back image closes the activity directly, with no check on the fragment.
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).setOnClickListener { finish() }
        setSupportActionBar(findViewById(AppResourceIds.Ids.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setHomeButtonEnabled(false)
        }
    }
}
