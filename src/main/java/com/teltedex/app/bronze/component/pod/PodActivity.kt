/*
 * Hosts CameraFragment for a delivery task. createIntent packs the parcel groups and the task into
 * extras. onCreate builds the fragment from a bundle read under those same keys, then sets up the
 * toolbar and the back button.
 */
package com.teltedex.app.bronze.component.pod

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.Toolbar
import com.teltedex.app.bronze.AppResourceIds.Ids
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients as ParcelGroup

class PodActivity : DefaultDrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_pod)
        setContentFragment(R.id.fragment_container) { bundle ->
            val task = bundle!!.getParcelable<Task>("delivery_task")
            // Each parcelable is cast to ParcelGroup, so any other type in the list throws
            // ClassCastException.
            val parcelGroups = bundle.getParcelableArrayList<Parcelable>("parcel_groups").map { it as ParcelGroup }
            CameraFragment.newInstance(parcelGroups, task)
        }
        showGpsDialog()
    }

    private fun showGpsDialog() {
        // The back button finishes the activity, and the action bar shows only its custom view,
        // with title and home disabled.
        findViewById<android.view.View>(Ids.btn_back).setOnClickListener({ view -> finish() })
        setSupportActionBar((findViewById(Ids.toolbar) as Toolbar))
        val actionBar = getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setDisplayShowTitleEnabled(false)
            actionBar.setDisplayShowCustomEnabled(true)
            actionBar.setHomeButtonEnabled(false)
        }
    }

    companion object {

        fun createIntent(context: Context, groups: List<ParcelGroup>, deliveryTask: Task): Intent {
            val intent = Intent(context, PodActivity::class.java)
            intent.putParcelableArrayListExtra("parcel_groups", ArrayList(groups))
            intent.putExtra("delivery_task", deliveryTask)
            // With CLEAR_TOP and SINGLE_TOP, an existing instance in the task is brought to the
            // top and given the new intent through onNewIntent, instead of a new instance being
            // created.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            return intent
        }
    }
}
