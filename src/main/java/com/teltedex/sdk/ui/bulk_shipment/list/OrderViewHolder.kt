/*
 * Binds one order row of a shipment list: the order index, external id, receiver, parcel count, an
 * optional address block and a nested parcel list. Taps on the address toggle, the map icon and a
 * parcel's error go to an ActionHandler together with the currently bound OrderWithActionResult.
 * The holder never changes isAddressVisible itself; the row only looks different after a new bind
 * with a different flag.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.core.model.TaskStatus
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer

internal class OrderViewHolder(
    override val containerView: View,
    val actionHandler: ActionHandler?
) : RecyclerView.ViewHolder(containerView), LayoutContainer, ParcelViewHolder.ErrorClickListener {
    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, actionHandler: ActionHandler): OrderViewHolder {
            val itemView = inflater.inflate(BulkShipmentResources.layouts.vt__shipment_info__order, parent, false)
            return OrderViewHolder(itemView, actionHandler)
        }
    }

    /**
     * Set on each bind. The click listeners registered once in init read it at click time, so
     * clicks before the first bind do nothing.
     */
    private var order: OrderWithActionResult? = null

    /**
     * The nested parcel adapter reports error taps back to this holder through onErrorClick.
     */
    private val adapter = ParcelAdapter(this)

    init {
        itemView.findViewById<RecyclerView>(BulkShipmentResources.ids.parcel_list).layoutManager =
            LinearLayoutManager(itemView.context)
        itemView.findViewById<RecyclerView>(BulkShipmentResources.ids.parcel_list).adapter = adapter

        // Which handler call is made depends on the bound order's flag.
        itemView.findViewById<Button>(BulkShipmentResources.ids.btn_address_toggle).setOnClickListener {
            order?.let {
                if (it.isAddressVisible) {
                    actionHandler?.collapseAddress(it)
                } else {
                    actionHandler?.expandAddress(it)
                }
            }
        }

        itemView.findViewById<ImageView>(BulkShipmentResources.ids.btn_map).setOnClickListener {
            order?.let { actionHandler?.openMap(it) }
        }
    }

    fun bind(some: OrderWithActionResult, position: Int) {
        this.order = some

        itemView.findViewById<TextView>(BulkShipmentResources.ids.task_id).text = some.order.pickupTask.orderExtId
        // Shown one-based, so adapter position 0 displays 1.
        itemView.findViewById<TextView>(BulkShipmentResources.ids.order_index).text = (position + 1).toString()
        itemView.findViewById<TextView>(BulkShipmentResources.ids.receiver_name).text = some.order.deliveryTask.client.name
        // The toggle button and the address block with its map icon exclude each other: the button
        // shows only while the address is hidden.
        itemView.findViewById<Button>(BulkShipmentResources.ids.btn_address_toggle).setVisible(!some.isAddressVisible)
        itemView.findViewById<LinearLayout>(BulkShipmentResources.ids.address_frame).setVisible(some.isAddressVisible)
        itemView.findViewById<ImageView>(BulkShipmentResources.ids.btn_map).setVisible(some.isAddressVisible)
        // The address text is written only when the address is visible, so a hidden block may keep
        // text from an earlier bind.
        if (some.isAddressVisible) {
            itemView.findViewById<TextView>(BulkShipmentResources.ids.receiver_address).text =
                some.order.deliveryTask.location.address.locationSummary
        }

        val count = some.order.deliveryTask.parcels.size
        // getQuantityString takes count twice: once to choose the plural form and once as the
        // format argument.
        itemView.findViewById<TextView>(BulkShipmentResources.ids.parcel_count).text = itemView.resources.getQuantityString(
            BulkShipmentResources.plurals.vt__shipment_info__order__parcel_count, count, count)

        adapter.updateParcels(some.order.pickupTask.parcels)

        // The cancelled overlay shows when every pickup parcel is CANCELLED. With no pickup
        // parcels, all returns true, so the overlay shows then too.
        itemView.findViewById<View>(BulkShipmentResources.ids.order_cancelled_fg).setVisible(
            some.order.pickupTask.parcels.all { it.pickupStatus == TaskStatus.CANCELLED })
    }

    /**
     * Adds the bound order to the parcel, so the handler knows which order the parcel came from.
     */
    override fun onErrorClick(parcel: Parcel2) {
        order?.let { actionHandler?.onParcelSelected(it, parcel) }
    }

    interface ActionHandler {
        fun openMap(order: OrderWithActionResult)
        fun expandAddress(order: OrderWithActionResult)
        fun collapseAddress(order: OrderWithActionResult)
        fun onParcelSelected(order: OrderWithActionResult, parcel: Parcel2)
    }
}
