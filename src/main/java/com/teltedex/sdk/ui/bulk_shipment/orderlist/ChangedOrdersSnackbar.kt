/*
 * Shows a snackbar that gathers the ids of changed orders for one run sheet and hands them to the
 * caller's action when its button is tapped. Each notifyOrdersChanged call dismisses any visible
 * bar and clears the gathered ids if the run sheet id differs. It then adds the new ids and shows
 * a fresh bar whose text and label follow the current count. The dismiss callback and the click
 * handler share the changedOrderIds set with that method.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.content.Context
import android.support.design.widget.BaseTransientBottomBar
import android.view.View
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.component.VroongSnackbar

class ChangedOrdersSnackbar(private val view: View, private val duration: Int,
                            private val action: (runSheetId: String, changedOrderIds: Collection<String>) -> Unit) {
    private val context: Context = view.context
    private var snackbar: VroongSnackbar? = null
    private val changedOrderIds: HashSet<String> = HashSet()
    private var runSheetId: String? = null

    private val callback = object : BaseTransientBottomBar.BaseCallback<VroongSnackbar>() {
        override fun onDismissed(transientBottomBar: VroongSnackbar?, event: Int) {
            super.onDismissed(transientBottomBar, event)
            // Only the current bar's dismissal resets state, so the late dismissal of a bar
            // replaced by notifyOrdersChanged does not wipe ids just merged into the set.
            if (transientBottomBar === snackbar) {
                changedOrderIds.clear()
                snackbar = null
            }
        }
    }

    fun notifyOrdersChanged(runSheetId: String, newValues: Collection<String>) {
        if (snackbar != null) {
            snackbar!!.dismiss()
        }

        // Ids from different run sheets are never mixed: a new run sheet id drops the ids gathered
        // so far.
        if (this.runSheetId != runSheetId) {
            this.changedOrderIds.clear()
            this.runSheetId = runSheetId
        }

        this.changedOrderIds.addAll(newValues)
        snackbar = VroongSnackbar.make(view, duration)
                .addCallback(callback)
                .setText(buildMessage(this.changedOrderIds))
                .setAction(buildActionLabel(this.changedOrderIds), object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The action receives the same set instance that onDismissed later clears,
                        // not a copy.
                        action(runSheetId, this@ChangedOrdersSnackbar.changedOrderIds)
                    }
                })
        snackbar!!.show()
    }

    private fun buildMessage(changedOrderIds: Collection<String>): String {
        val changedOrderCount = changedOrderIds.size
        // Three gathered ids give the plural text formatted with 3, while one id, or zero if only
        // empty collections were passed, gives the singular text.
        if (changedOrderCount > 1) {
            return context.getString(
                    BulkShipmentResources.strings.vt__order_list__orders_changed__text, changedOrderCount)
        } else {
            return context.getString(
                    BulkShipmentResources.strings.vt__order_list__order_changed__text)
        }
    }

    private fun buildActionLabel(changedOrderIds: Collection<String>): String {
        val stringRes: Int
        val changedOrderCount = changedOrderIds.size
        if (changedOrderCount > 1) {
            stringRes = BulkShipmentResources.strings.vt__order_list__orders_changed__view
        } else {
            stringRes = BulkShipmentResources.strings.vt__order_list__order_changed__view
        }

        return context.getString(stringRes)
    }
}
