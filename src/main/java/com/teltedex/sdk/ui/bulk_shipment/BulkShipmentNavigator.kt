package com.teltedex.sdk.ui.bulk_shipment

import android.support.v4.app.Fragment
import com.teltedex.sdk.ui.common.BasePresenter

/**
 * Overrides inherit the null requestCode defaults declared here and cannot redeclare them.
 */
abstract class BulkShipmentNavigator : BasePresenter() {
    abstract fun order(fragment: Fragment, runSheetId: String, orderId: String, requestCode: Int? = null)
    abstract fun reorder(fragment: Fragment, runSheetId: String, requestCode: Int? = null)
    abstract fun shipment(fragment: Fragment, runSheetId: String, orderId: String, requestCode: Int? = null)
    abstract fun shipmentInfo(fragment: Fragment, runSheetId: String, requestCode: Int? = null)
}
