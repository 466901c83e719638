/*
 * Binds a single run sheet to a list row. It shows the schedule and warehouse names, the number of
 * pickup tasks and the departure time, and it wires the row click and the selected state. create
 * inflates the row layout and wraps it, and bind fills it each time the row is reused.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.ids
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.layouts
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.strings
import kotlinx.android.extensions.LayoutContainer
import java.text.SimpleDateFormat
import java.util.Locale

class RunSheetViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * Each holder builds its own formatter from the shared pattern and the device locale that are
     * current when the holder is made.
     */
    private val dateFormat = SimpleDateFormat(timePattern, Locale.getDefault())

    fun bind(runSheet: RunSheet, onClick: ((RunSheet) -> Unit)?, selected: Boolean) {
        containerView.findViewById<TextView>(ids.runsheet_name).text = runSheet.scheduleName
        containerView.findViewById<TextView>(ids.warehouse_name).text = runSheet.warehouse.name
        // The last index of the pickup-only list plus one is the pickup count: three pickups give
        // lastIndex 2, shown as 3, and none give -1, shown as 0.
        val lastPickupIndex = runSheet.tasks.filter { task -> task.taskType == TaskType.PICKUP }.lastIndex
        containerView.findViewById<TextView>(ids.order_count).text = String.format(itemView.context.getString(strings.vt__order_list__select_popup__order_count), lastPickupIndex + 1)
        containerView.findViewById<TextView>(ids.departure_time).text = String.format(itemView.context.getString(strings.vt__order_list__select_popup__departure_msg), dateFormat.format(runSheet.departureTime))
        // The listener is replaced on every bind, so a reused row reports the run sheet it now
        // shows; a null onClick makes taps do nothing.
        itemView.setOnClickListener { onClick?.invoke(runSheet) }
        itemView.isSelected = selected
    }

    companion object {
        /**
         * Shared by all holders and read only when each holder is constructed.
         */
        private var timePattern = "HH:mm"

        fun create(inflater: LayoutInflater, parent: ViewGroup): RunSheetViewHolder {
            val itemView = inflater.inflate(layouts.vt__order_list__runsheet, parent, false)
            return RunSheetViewHolder(itemView)
        }
    }
}
