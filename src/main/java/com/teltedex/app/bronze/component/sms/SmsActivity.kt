/*
 * Shows a GalleryCameraFragment in the drawer layout of the base activity, built from a task id
 * and phone number, and sets a toolbar whose back button closes the screen.
 */
package com.teltedex.app.bronze.component.sms

import android.os.Bundle
import android.widget.ImageView
import com.teltedex.app.bronze.AppResourceIds
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.app.bronze.component.pod.GalleryCameraFragment

class SmsActivity : DefaultDrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_sms)
        // Builds the content fragment from the task id and phone number in the extras
        setContentFragment(R.id.fragment_container) {
            // `it!!` throws if no bundle is passed; either string is null when its key is missing.
            GalleryCameraFragment.newInstance(it!!.getString("task_id"), it.getString("phone_number"))
        }
        showGpsDialog()
    }

    private fun showGpsDialog() {
        findViewById<ImageView>(AppResourceIds.Ids.btn_back).apply {
            setOnClickListener {
                finish()
            }
        }

        setSupportActionBar(findViewById(AppResourceIds.Ids.toolbar))
        // Hides the title and home/up so only custom toolbar content shows; does nothing if no
        // action bar is set.
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(false)
            setDisplayShowTitleEnabled(false)
            setDisplayShowCustomEnabled(true)
            setHomeButtonEnabled(false)
        }
    }

    companion object
}
