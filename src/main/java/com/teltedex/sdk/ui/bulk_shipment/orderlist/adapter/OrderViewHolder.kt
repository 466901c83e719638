/*
 * Shows one in-progress order row: client, order number, parcel count, address, an optional
 * delivery time window and, for the current order only, estimated arrival and minutes overdue.
 * OrderListAdapter builds it through create and calls bind with the order and whether it is first
 * in the list. bind keeps the order so the row's click handler can pass it to the ClickListener.
 * Views are fetched through findCachedView, which keeps each found view per holder. Because a
 * holder is reused for other orders, every branch of bind sets visibility and index colour both
 * ways, so no state carries over from a previous order.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import kotlinx.android.extensions.LayoutContainer
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

internal class OrderViewHolder(
    override val containerView: View, val handler: ClickListener
): RecyclerView.ViewHolder(containerView), LayoutContainer {

    internal interface ClickListener {
        fun onOrderClick(order: InprogressOrder)
    }

    companion object {
        fun create(
            inflater: LayoutInflater, parent: ViewGroup,
            handler: ClickListener
        ): OrderViewHolder =
            OrderViewHolder(inflater.inflate(BulkShipmentResources.layouts.vt__order_list__delivery__inprogress__order, parent, false), handler)
    }

    /**
     * Null until the first bind; clicks before that do nothing.
     */
    private var order: InprogressOrder? = null
    private val viewCache = hashMapOf<Int, View?>()
    /**
     * 24-hour hours and minutes, used for both the time window and the estimated arrival.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

    init {
        (findCachedView(BulkShipmentResources.ids.click_content) as LinearLayout).setOnClickListener {
            order?.let { handler.onOrderClick(it) }
        }
    }

    fun bind(order: InprogressOrder, isCurrent: Boolean) {
        this.order = order
        // order.index is zero-based and is shown as index + 1, so index 0 reads "1".
        val task = order.order.deliveryTask
        val context = itemView.context

        (findCachedView(BulkShipmentResources.ids.index) as TextView).text = (order.index + 1).toString()
        (findCachedView(BulkShipmentResources.ids.name) as TextView).text = task.client.name
        (findCachedView(BulkShipmentResources.ids.order_number) as TextView).text = task.orderExtId

        // The count both picks the plural form and fills the format argument.
        val parcelCount = task.parcels.size
        (findCachedView(BulkShipmentResources.ids.parcel_count) as TextView).text = context.resources.getQuantityString(
            BulkShipmentResources.strings.vt__order_list__delivery__order__parcel_count, parcelCount, parcelCount)

        val address = task.location.address
        (findCachedView(BulkShipmentResources.ids.base_address) as TextView).text = address.street

        // Blank parts are left out, so building "B" with postal code "123" shows "B, 123", and a
        // postal code alone shows just that code.
        val details = mutableListOf<String>().apply {
            if (!StringUtils.isBlank(address.building)) add(address.building!!)
            if (!StringUtils.isBlank(address.postalCode)) add(address.postalCode)
        }
        (findCachedView(BulkShipmentResources.ids.detail_address) as TextView).text = TextUtils.join(", ", details)

        // Null when the order has no time window.
        val deliveryReq = task.timeWindow?.formatRange(timeFormat)
        if (StringUtils.isBlank(deliveryReq)) {
            (findCachedView(BulkShipmentResources.ids.delivery_req_label) as TextView).visibility = View.GONE
            (findCachedView(BulkShipmentResources.ids.delivery_req_value) as TextView).visibility = View.GONE
        } else {
            (findCachedView(BulkShipmentResources.ids.delivery_req_label) as TextView).visibility = View.VISIBLE
            (findCachedView(BulkShipmentResources.ids.delivery_req_value) as TextView).visibility = View.VISIBLE
            (findCachedView(BulkShipmentResources.ids.delivery_req_value) as TextView).text = deliveryReq
        }

        val estimatedArrival = task.estimatedArrivalAt
        if (isCurrent) {
            (findCachedView(BulkShipmentResources.ids.index) as TextView).setTextColor(ContextCompat.getColor(context, BulkShipmentResources.colors.vt__order_list__delivery__inprogress__order__index__inprogress))
            (findCachedView(BulkShipmentResources.ids.est_arrival_label) as TextView).visibility = View.VISIBLE
            (findCachedView(BulkShipmentResources.ids.est_arrival_value) as TextView).visibility = View.VISIBLE
            (findCachedView(BulkShipmentResources.ids.est_arrival_value) as TextView).text = timeFormat.format(estimatedArrival)

            // The overdue figure is computed only at bind time, from wall-clock now.
            val nowMsec = GregorianCalendar.getInstance().timeInMillis
            // Whole minutes late, truncated: 90 s late gives 1 and 59 s gives 0. An arrival still
            // ahead gives a negative value. Only positive values show the "+N" label.
            val timeOver = ((nowMsec - estimatedArrival.time) / 60000).toInt()
            if (timeOver > 0) {
                (findCachedView(BulkShipmentResources.ids.timeover) as TextView).visibility = View.VISIBLE
                (findCachedView(BulkShipmentResources.ids.timeover) as TextView).text = "+" + context.resources.getQuantityString(
                    BulkShipmentResources.strings.vt__minutes__short, timeOver, timeOver)
            } else {
                (findCachedView(BulkShipmentResources.ids.timeover) as TextView).visibility = View.GONE
            }
        } else {
            (findCachedView(BulkShipmentResources.ids.index) as TextView).setTextColor(ContextCompat.getColor(context, BulkShipmentResources.colors.vt__order_list__delivery__inprogress__order__index))
            (findCachedView(BulkShipmentResources.ids.est_arrival_label) as TextView).visibility = View.GONE
            (findCachedView(BulkShipmentResources.ids.est_arrival_value) as TextView).visibility = View.GONE
            (findCachedView(BulkShipmentResources.ids.timeover) as TextView).visibility = View.GONE
        }

        (findCachedView(BulkShipmentResources.ids.badge_new) as ImageView).visibility = if (order.isNew) View.VISIBLE else View.GONE
        // The layout must contain this view, or the !! throws.
        findCachedView(BulkShipmentResources.ids.inprogress_indicator)!!.visibility = if (isCurrent) View.VISIBLE else View.GONE
    }

    /** Looks up a view in [containerView] once and caches it by id. */
    fun findCachedView(id: Int): View? {
        // A view that is not found is stored as null, which the elvis treats as absent, so it is
        // searched for again on every call.
        return viewCache[id] ?: containerView.findViewById<View?>(id).also { viewCache[id] = it }
    }
}
