/*
 * Draws one order row: the task id, a 1-based position, the receiver name, a ship-all button, an
 * address area and a pluralised parcel count. The address area is either hidden behind a toggle or
 * shown with a map button. A nested ParcelActionAdapter lists the parcel actions. Button clicks
 * and callbacks from that nested adapter go to the OrderListener together with the order that is
 * currently bound. Before the first bind, or when there is no listener, they do nothing. bind only
 * reads the order, so address visibility changes only when the listener supplies new data and the
 * row is bound again.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__shipment__process__order.*

class OrderViewHolder(
    override val containerView: View,
    val listener: OrderListener?
): RecyclerView.ViewHolder(containerView), LayoutContainer, ParcelActionViewHolder.Listener {
    // Stays null until bind runs, and every handler checks it first, so clicks before binding are
    // ignored.
    private var order: OrderWithParcelActionList? = null
    private val adapter: ParcelActionAdapter = ParcelActionAdapter(this)

    init {
        parcel_list.layoutManager = LinearLayoutManager(containerView.context)
        parcel_list.adapter = adapter
        btn_order_ship_all.setOnClickListener {
            order?.let { some ->
                listener?.onShipAll(some, true)
            }
        }
        // The handler picks the callback from the bound order's flag, not from view state; bind
        // hides this toggle whenever the address is already shown.
        btn_address_toggle.setOnClickListener {
            order?.let { some ->
                if (some.isAddressVisible) {
                    listener?.onHideAddress(some)
                } else {
                    listener?.onShowAddress(some)
                }
            }
        }
        btn_map.setOnClickListener {
            order?.let { some ->
                listener?.onShowMap(some)
            }
        }
    }

    fun updateIndex(){
        // adapterPosition counts from zero, so position 0 is labelled "1"; for this reason
        // OrderAdapter calls this only for holders whose position is not NO_POSITION.
        order_index.text = (adapterPosition + 1).toString()
    }

    fun bind(some: OrderWithParcelActionList){
        order = some
        task_id.text = some.order.deliveryTask.taskId
        order_index.text = (adapterPosition + 1).toString()
        receiver_name.text = some.order.deliveryTask.client.name
        // Ship-all stays clickable only while some parcel action is not yet completed.
        btn_order_ship_all.isEnabled = !some.allCompleted
        btn_address_toggle.setVisible(!some.isAddressVisible)
        address_frame.setVisible(some.isAddressVisible)
        btn_map.setVisible(some.isAddressVisible)
        if(some.isAddressVisible){
            receiver_address.text = some.order.deliveryTask.location.address.locationSummary
        }
        val parcelCount = some.parcelActions.size
        // The count is passed twice: once to choose the plural form and once as the format
        // argument, so 3 gives the "3 parcels" form.
        parcel_count.text = containerView.resources.getQuantityString(
            BulkShipmentResources.plurals.vt__shipment__process__order__parcel_count, parcelCount, parcelCount)
        adapter.setParcels(some.parcelActions)
    }

    interface OrderListener {
        fun onShipAll(order: OrderWithParcelActionList, any: Boolean)
        fun onShowMap(order: OrderWithParcelActionList)
        fun onShowAddress(order: OrderWithParcelActionList)
        fun onHideAddress(order: OrderWithParcelActionList)
        fun onAction(order: OrderWithParcelActionList, action: ParcelAction)
        fun onActionAll(order: OrderWithParcelActionList, action: ParcelAction, any: Boolean)
        fun onActionWithLoading(order: OrderWithParcelActionList, action: ParcelAction, value: Boolean)
    }

    // Completion toggles go to onActionWithLoading, cancel toggles go to onActionAll, and
    // error-frame taps go to onAction; each call carries the bound order.
    override fun onCompleteChanged(action: ParcelAction, value: Boolean) {
        order?.let { some ->
            listener?.onActionWithLoading(some, action, value)
        }
    }

    override fun onCancelChanged(action: ParcelAction, value: Boolean) {
        order?.let { some ->
            listener?.onActionAll(some, action, value)
        }
    }

    override fun onErrorFrameClick(action: ParcelAction) {
        order?.let { some ->
            listener?.onAction(some, action)
        }
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, listener: OrderListener?): OrderViewHolder {
            val view = inflater.inflate(BulkShipmentResources.layout.vt__shipment__process__order, parent, false)
            return OrderViewHolder(view, listener)
        }
    }
}
