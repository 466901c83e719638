/*
 * An order list screen whose toolbar left button shows the signed-in driver's status and opens the
 * main drawer when tapped. While resumed, it listens for AppSession model changes and redraws the
 * button on each change. On pause it stops listening, so a paused fragment never updates its
 * toolbar. It is built through the companion factory, which hands the list options to the base
 * fragment's arguments.
 */
package com.teltedex.app.bronze.component.main

import android.os.Bundle
import android.view.View
import com.teltedex.app.bronze.R
import com.teltedex.sdk.core.ModelChangeListener
import com.teltedex.sdk.core.model.Driver
import com.teltedex.sdk.core.model.DriverStatus
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListFragment
import com.teltedex.sdk.ui.common.AppSession

class DriverStatusFragment : OrderListFragment(), ModelChangeListener {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is a default working icon with no click action. onResume replaces it with the
        // button that matches the status.
        setToolbarLeftButton(true, R.drawable.vt__ic_driver_working)
    }

    override fun onResume() {
        super.onResume()
        AppSession.addModelListener(this)
        // Replaying the current session as a change keeps the icon right after a status change
        // made while paused.
        onChanged(null, AppSession.session)
    }

    override fun onPause() {
        AppSession.removeModelListener(this)
        super.onPause()
    }

    override fun onChanged(
        oldDriver: Driver?, newDriver: Driver?
    ) {
        // A null driver leaves the button as it was.
        newDriver?.let { driver ->
            if (driver.status == DriverStatus.WORKING)
                setToolbarLeftButton(true, R.drawable.vt__ic_driver_working) { uiPref() }
            else setToolbarLeftButton(true, R.drawable.vt__ic_driver_left) { uiPref() }
        }
    }

    private fun uiPref() {
        (activity as? MainActivity)?.navigateBack()
    }

    companion object {
        fun createFragment(
            focusOrderIds: List<String>?,
            runSheetId: String?,
            isOrderSelectModeOn: Boolean
        ): DriverStatusFragment {
            return DriverStatusFragment().apply {
                arguments = newArguments(focusOrderIds, runSheetId, isOrderSelectModeOn)
            }
        }
    }

}
