/*
 * Fills the summary header of a shipment list from a warehouse and its order task pairs.
 * bindSummary works from the pickup tasks to find the latest completion time and the active and
 * total counts of orders and parcels, then writes them into the header's text views. Cancelled
 * counts show only when they are non-zero, and buildCancelledText colors them. The date format is
 * built once per holder from a string resource and the default locale.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.core.model.Warehouse
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import kotlinx.android.extensions.LayoutContainer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class ShipmentInfoHeaderViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): ShipmentInfoHeaderViewHolder {
            val itemView = inflater.inflate(BulkShipmentResources.layouts.vt__shipment_info__header, parent, false)
            return ShipmentInfoHeaderViewHolder(itemView)
        }
    }

    private val context: Context = containerView.context

    private val dateFormat = SimpleDateFormat(itemView.context.getString(
        BulkShipmentResources.strings.vt__datetime_format__detailed), Locale.getDefault())

    fun bindSummary(warehouse: Warehouse, orders: List<TaskPair>) {
        itemView.findViewById<TextView>(BulkShipmentResources.ids.warehouse_name).text = warehouse.name

        // Keeps the latest completedAt among the pickup tasks. With no orders it stays null, and
        // the time shows as a dash.
        var timeOfLastCompletedOrder: Date? = null

        orders.map { it.pickupTask }.forEach {
            if (timeOfLastCompletedOrder == null || timeOfLastCompletedOrder!!.before(it.completedAt)) {
                timeOfLastCompletedOrder = it.completedAt
            }
        }
        itemView.findViewById<TextView>(BulkShipmentResources.ids.shipment_time).text =
            timeOfLastCompletedOrder?.let { dateFormat.format(it) } ?: "-"

        val totalOrderCount = orders.size
        // Every order starts as active, and each cancelled pickup task subtracts one. Parcels of a
        // cancelled order count only toward the total. Example: three orders with 2, 1 and 4
        // parcels, the second one cancelled, give 2 of 3 orders and 6 of 7 parcels, so 1 order and
        // 1 parcel show as cancelled.
        var activeOrderCount = totalOrderCount
        var activeParcelCount = 0
        var totalParcelCount = 0
        orders.forEach {
            // count orders that were not cancelled
            if (it.pickupTask.taskStatus == OrderStatus.CANCELLED) {
                activeOrderCount -= 1
            } else {
                activeParcelCount += it.pickupTask.parcels.size
            }

            totalParcelCount += it.pickupTask.parcels.size
        }
        itemView.findViewById<TextView>(BulkShipmentResources.ids.order_count).text = activeOrderCount.toString()
        // The same total-count string resource is formatted with the order total here and with the
        // parcel total below.
        itemView.findViewById<TextView>(BulkShipmentResources.ids.order_total).text =
            context.getString(BulkShipmentResources.strings.vt__shipment__confirm_dialog__total_count)
                .format(totalOrderCount)

        val cancelledOrderCount = totalOrderCount - activeOrderCount
        if (cancelledOrderCount > 0) {
            itemView.findViewById<TextView>(BulkShipmentResources.ids.order_cancelled).text =
                buildCancelledText(cancelledOrderCount)
            itemView.findViewById<TextView>(BulkShipmentResources.ids.order_cancelled).visibility = View.VISIBLE
        } else {
            // The text is cleared as well as hidden, so a recycled holder keeps no count from an
            // earlier bind.
            itemView.findViewById<TextView>(BulkShipmentResources.ids.order_cancelled).text = null
            itemView.findViewById<TextView>(BulkShipmentResources.ids.order_cancelled).visibility = View.GONE
        }

        itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_count).text = activeParcelCount.toString()
        itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_total).text =
            context.getString(BulkShipmentResources.strings.vt__shipment__confirm_dialog__total_count)
                .format(totalParcelCount)

        val cancelledParcelCount = totalParcelCount - activeParcelCount
        if (cancelledParcelCount > 0) {
            itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_cancelled).text =
                buildCancelledText(cancelledParcelCount)
            itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_cancelled).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_cancelled).text = null
            itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_cancelled).visibility = View.GONE
        }
    }

    /**
     * Formats the cancelled-count string and colors only the number. The span starts at the first
     * percent sign because formatting puts the number where the placeholder was. For a format such
     * as "Cancelled: %d" and a count of 12, the '%' is at index 11, so indices 11 to 13 are
     * colored.
     */
    private fun buildCancelledText(count: Int): SpannableString {
        val msg = context.getString(BulkShipmentResources.strings.vt__shipment_info__header__cancelled_count)

        val placeholderIndex = msg.indexOfFirst { it.toString() == "%" }  // required for coloring
        val countStr = count.toString()
        val text = msg.format(count)
        val result = SpannableString(text)
        result.setSpan(ForegroundColorSpan(ContextCompat.getColor(context,
            BulkShipmentResources.colors.vt__shipment_info__header__cancelled_count)),
            placeholderIndex, placeholderIndex + countStr.length, 0)
        return result
    }
}
