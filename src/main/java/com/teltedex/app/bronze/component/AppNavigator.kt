/*
 * Maps each navigation request of the SDK's BulkShipmentNavigator contract onto an activity of
 * this app. Each override builds an Intent with the target activity's own factory, passing the
 * caller's context and identifiers. It then hands the Intent, with the optional request code, to
 * the inherited launch. The sms override is the exception: it starts nothing and only shows a
 * notice.
 */
package com.teltedex.app.bronze.component

import android.app.Activity
import android.support.v4.app.Fragment
import android.widget.Toast
import com.teltedex.app.bronze.component.contact.ContactChangeActivity
import com.teltedex.app.bronze.component.extra.SettingsActivity
import com.teltedex.app.bronze.component.main.MainActivity
import com.teltedex.app.bronze.component.map.MapActivity
import com.teltedex.app.bronze.component.order.OrderActivity
import com.teltedex.app.bronze.component.password.PasswordChangeActivity
import com.teltedex.app.bronze.component.pod.PodActivity
import com.teltedex.app.bronze.component.profile.ProfileActivity
import com.teltedex.app.bronze.component.reorder.ReorderActivity
import com.teltedex.app.bronze.component.shipment.ShipmentActivity
import com.teltedex.app.bronze.component.shipment_info.ShipmentInfoActivity
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentNavigator
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients

/**
 * Registered app-wide through AppSession.init in VroongTmsApplication.onCreate, so SDK screens
 * reach these activities through this class.
 */
class AppNavigator : BulkShipmentNavigator() {

    override fun openHome(activity: Activity, requestCode: Int?) {
        // The activity overload of openHome: the same target as the fragment one.
        launch(activity, requestCode, MainActivity.createIntent(activity))
    }

    /**
     * Uses the fragment's context for the intent but launches through the fragment, so a result
     * for requestCode is delivered to that fragment.
     */
    override fun openHome(fragment: Fragment, requestCode: Int?) {
        launch(fragment, requestCode, MainActivity.createIntent(fragment.context))
    }

    override fun startRunSheet(fragment: Fragment, runSheetId: String, scheduleName: String, requestCode: Int?) {
        launch(fragment, requestCode, ShipmentActivity.newIntent(fragment.context, runSheetId, scheduleName))
    }

    override fun startReorder(fragment: Fragment, runSheetId: String, requestCode: Int?) {
        launch(fragment, requestCode, ReorderActivity.newIntent(fragment.context, runSheetId))
    }

    /**
     * highlightTaskId is nullable and is forwarded to MapActivity unchanged.
     */
    override fun map(fragment: Fragment, runSheetId: String, highlightTaskId: String?, requestCode: Int?) {
        launch(fragment, requestCode, MapActivity.createIntent(fragment.context, runSheetId, highlightTaskId))
    }

    /**
     * The recipient picker is served by PodActivity, which receives the alternative recipient
     * groups together with the delivery task they belong to.
     */
    override fun openRecipientPicker(fragment: Fragment, groups: List<AlternativeRecipients>, deliveryTask: Task, requestCode: Int?) {
        launch(fragment, requestCode, PodActivity.createIntent(fragment.context, groups, deliveryTask))
    }

    override fun sms(fragment: Fragment, taskId: String, phoneNumber: String, requestCode: Int?) {
        val context = fragment.context
        // Without a context no toast can be shown, so the call fails with
        // UnsupportedOperationException instead of returning silently.
        context ?: throw UnsupportedOperationException("sms is not supported anymore")
        // No activity is launched here, so a caller waiting on requestCode gets no result.
        Toast.makeText(context, "sms is not supported anymore", Toast.LENGTH_SHORT)
                .show()
    }

    override fun startShipmentInfo(fragment: Fragment, runSheetId: String, requestCode: Int?) {
        launch(fragment, requestCode, ShipmentInfoActivity.createIntent(fragment.context, runSheetId))
    }

    override fun startOrder(fragment: Fragment, runSheetId: String, orderId: String, requestCode: Int?) {
        launch(fragment, requestCode, OrderActivity.createIntent(fragment.context, runSheetId, orderId))
    }

    override fun passwordChange(fragment: Fragment, requestCode: Int?) {
        launch(fragment, requestCode, PasswordChangeActivity.createIntent(fragment.context))
    }

    override fun contactChange(fragment: Fragment, requestCode: Int?) {
        launch(fragment, requestCode, ContactChangeActivity.createIntent(fragment.context))
    }

    override fun settings(fragment: Fragment, requestCode: Int?) {
        launch(fragment, requestCode, SettingsActivity.createIntent(fragment.context))
    }

    override fun profile(fragment: Fragment, requestCode: Int?) {
        launch(fragment, requestCode, ProfileActivity.newIntent(fragment.context))
    }
}
