/*
 * Binds one finished delivery order into a recycled list row and reports taps on it. create
 * inflates the row and builds the holder. bind then fills in the client name, order id, parcel
 * count, address, new badge, completion time and status label. The click listener is installed
 * once and reads the last bound order, so taps are forwarded only after bind has run.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery.completed

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.orderlist.item.CompletedOrder
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__order_list__delivery__completed__order.*
import java.text.SimpleDateFormat
import java.util.Locale

class OrderViewHolder(
        override val containerView: View,
        val handler: OnOrderClickListener
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    private var currentOrder: CompletedOrder? = null
    /**
     * Shows 24-hour clock time only, so a completion at 2:05 PM appears as 14:05.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.US)

    init {
        // Taps before the first bind find currentOrder null and are ignored.
        click_content.setOnClickListener {
            currentOrder?.let {
                handler.onOrderClick(it)
            }
        }
    }

    private fun getColor(colorRes: Int) = ContextCompat.getColor(itemView.context, colorRes)
    private fun getString(resId: Int) = itemView.context.getString(resId)

    fun bind(order: CompletedOrder) {
        currentOrder = order

        val pair = order.order
        val orderTask = pair.deliveryTask

        val context = itemView.context

        name.let {
            it.text = orderTask.client.name
        }

        order_number.let {
            it.text = orderTask.orderExtId
        }

        val parcelCount = orderTask.parcels.size

        // parcelCount serves both as the plural selector and as the format argument, so 1 and 3
        // parcels pick different plural forms.
        parcel_count.let {
            it.text = context.resources.getQuantityString(R.plurals.vt__order_list__delivery__order__parcel_count, parcelCount, parcelCount)
        }

        val address = orderTask.location.address

        base_address.let {
            it.text = address.street
        }

        // Building and postal code are joined with ", " and empty parts are skipped, so building
        // "B2" and postal code "12345" give "B2, 12345", and neither part gives an empty line.
        val detailAddresses = arrayListOf<String>()
        if (!StringUtils.isNullOrEmpty(address.building)) {
            detailAddresses.add(address.building!!)
        }

        if (!StringUtils.isNullOrEmpty(address.postalCode)) {
            detailAddresses.add(address.postalCode)
        }

        detail_address.let {
            it.text = TextUtils.join(", ", detailAddresses)
        }

        // Visibility here and below is set on every bind because recycled rows keep whatever the
        // previous order left.
        badge_new.let {
            it.visibility = if (order.isNew) View.VISIBLE else View.GONE
        }

        completed_at_value.let {
            // A null completedAt sets the time text to null instead of formatting a time.
            it.text = orderTask.completedAt?.let { dateFormat.format(it) }
        }

        // Only CANCELLED and COMPLETED are accepted; any other status throws
        // IllegalStateException, so the list feeding this holder must hold only finished orders.
        // Each branch shows or hides the cancelled overlay.
        when (orderTask.taskStatus) {
            OrderStatus.CANCELLED -> {
                order_status.let {
                    it.text = getString(R.string.vt__order_list__delivery__completed__order__status__cancelled)
                    it.setTextColor(getColor(R.color.vt__order_list__delivery__completed__order__status__cancelled))
                }

                order_cancelled_fg.let {
                    it.visibility = View.VISIBLE
                }
            }
            OrderStatus.COMPLETED -> {
                order_status.let {
                    it.text = getString(R.string.vt__order_list__delivery__completed__order__status__completed)
                    it.setTextColor(getColor(R.color.vt__order_list__delivery__completed__order__status__completed))
                }

                order_cancelled_fg.let {
                    it.visibility = View.GONE
                }
            }
            else -> throw IllegalStateException("Invalid task status")
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater,
                   parent: ViewGroup,
                   handler: OnOrderClickListener): OrderViewHolder {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent still
            // supplies the layout params.
            val view = inflater.inflate(R.layout.vt__order_list__delivery__completed__order, parent, false)
            return OrderViewHolder(view, handler)
        }
    }

    interface OnOrderClickListener {
        fun onOrderClick(order: CompletedOrder)
    }
}
