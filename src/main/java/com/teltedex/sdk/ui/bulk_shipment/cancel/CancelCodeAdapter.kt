/*
 * Supplies the row views for the cancel-reason list. The base adapter is given the reasons and the
 * selection callback, and this subclass only inflates the bulk-shipment row layout and hands its
 * name and description text views to a CancelCodeViewHolder.
 */
package com.teltedex.sdk.ui.bulk_shipment.cancel

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.component.cancel.BaseCancelCodeAdapter
import com.teltedex.sdk.ui.common.component.cancel.CancelCodeViewHolder

class CancelCodeAdapter(cancelCodes: Array<CancelReason>, listener: (cancelCode: CancelReason) -> Unit) : BaseCancelCodeAdapter(cancelCodes, listener) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancelCodeViewHolder {
        // Passing false leaves attaching the row to the RecyclerView, as adapters require.
        val view = LayoutInflater.from(parent.context).inflate(BulkShipmentResources.layout.vt__parcel_cancel_dialog__cancel_code, parent, false)
        val cancelCodeName = view.findViewById<TextView>(BulkShipmentResources.id.name)
        val description = view.findViewById<TextView>(BulkShipmentResources.id.description)
        return CancelCodeViewHolder(view, cancelCodeName, description)
    }
}
