/*
 * Abstract presenter that subclasses implement to open the order, reorder, run sheet and shipment
 * info screens from a fragment, each with an optional request code. The dial action has a default
 * implementation that goes through BasePresenter.launch.
 */
package com.teltedex.sdk.ui.bulk_shipment

import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.teltedex.sdk.ui.common.BasePresenter

abstract class BulkShipmentNavigator : BasePresenter() {
    abstract fun startOrder(fragment: Fragment, runSheetId: String, orderId: String, requestCode: Int? = null)
    abstract fun startReorder(fragment: Fragment, runSheetId: String, requestCode: Int? = null)
    abstract fun startRunSheet(fragment: Fragment, runSheetId: String, scheduleName: String, requestCode: Int? = null)
    abstract fun startShipmentInfo(fragment: Fragment, runSheetId: String, requestCode: Int? = null)

    /**
     * Opens the dialer with the phone number filled in; taskId is not needed for it.
     */
    open fun startCallActivity(fragment: Fragment, taskId: String, phoneNumber: String, requestCode: Int? = null) {
        // ACTION_DIAL only fills in the dialer and does not place the call. Uri.fromParts builds a
        // tel URI from the raw number, and the request code is passed on to launch as given.
        launch(fragment, requestCode, Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null)))
    }
}
