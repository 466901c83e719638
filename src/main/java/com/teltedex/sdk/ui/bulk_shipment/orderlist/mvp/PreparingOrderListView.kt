/*
 * Shows the preparing section of a bulk-shipment order list and turns its button taps into
 * actions. The view inflates its layout, builds a PreparingOrderListPresenter that receives the
 * view itself, the state store, the exception handler and the dispatcher, and extends the
 * inherited state adapter with selectors on the preparingSection of the global sub-state. Each
 * selector feeds one handler that writes counts, names or a formatted departure time into the
 * layout's views. Clicks on the start-shipment button come out through the actions stream.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.orderlist.OrderListState
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingOrderListContract.ActionsView
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingOrderListContract.Presenter
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import io.reactivex.Observable
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__order_list__preparing.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("ViewConstructor")
internal class PreparingOrderListView(
    context: Context,
    storage: StateStore<GlobalState<OrderListState>>,
    exceptionHandler: CommonExceptionHandler,
    actionDispatcher: ActionDispatcher?
) : MviView<OrderListState, Presenter>(context, storage, exceptionHandler, actionDispatcher),
    LayoutContainer,
    ActionsView {

    /**
     * Uses the "HH:mm" pattern in the device's default locale, so a departure at 2:05 pm is shown
     * as "14:05".
     */
    private val dateFormat = SimpleDateFormat(timeFormat, Locale.getDefault())

    companion object {
        private var timeFormat = "HH:mm"
    }

    /**
     * Returning this makes the synthetic view references such as empty, order_count or
     * btn_start_shipment resolve against this view.
     */
    override val containerView: View
        get() = this

    override fun inflateContentView(inflater: LayoutInflater): View {
        // Inflated with no parent and not attached here, so no layout params are taken from a
        // parent.
        return inflater.inflate(
            BulkShipmentResources.layouts.vt__order_list__preparing,
            null,
            false
        )
    }

    override fun createInteractor(
        storage: StateStore<GlobalState<OrderListState>>,
        exceptionHandler: CommonExceptionHandler,
        actionDispatcher: ActionDispatcher?
    ): Presenter = PreparingOrderListPresenter(this, storage, exceptionHandler, actionDispatcher)


    /**
     * Chains onto the inherited adapter so the base observers stay registered and these five are
     * added.
     */
    override fun createStateAdapter(): StateObserverList<GlobalState<OrderListState>> {
        return super.createStateAdapter()
            .watchCurrentValue({ it.subState?.preparingSection?.orderCount }, this::onOrderCountChanged)
            .watchCurrentValue({ it.subState?.preparingSection?.parcelCount }, this::onParcelCountChanged)
            .watchValue({ it.subState?.preparingSection?.sheetName }, this::onSheetNameChanged)
            .watchValue({ it.subState?.preparingSection?.warehouseName }, this::onWarehouseNameChanged)
            .watchCurrentValue({ it.subState?.preparingSection?.departureTime }, this::onDepartureTimeChanged)
    }

    /**
     * A count of zero shows the empty block and hides the list block without rewriting
     * order_count, which keeps its earlier text while hidden.
     */
    private fun onOrderCountChanged(count: Int) {
        if (count == 0) {
            empty.visibility = View.VISIBLE
            nonempty.visibility = View.GONE
        } else {
            empty.visibility = View.GONE
            nonempty.visibility = View.VISIBLE
            order_count.text = count.toString()
        }
    }

    private fun onSheetNameChanged(name: String?) {
        runsheet_name.text = name
    }

    private fun onWarehouseNameChanged(name: String?) {
        warehouse_name.text = name
    }

    private fun onParcelCountChanged(count: Int) {
        parcel_count.text = count.toString()
    }

    /**
     * The resource string is used as a format pattern whose placeholder gets the formatted time.
     */
    private fun onDepartureTimeChanged(date: Date) {
        departure_time.text =
            String.format(
                getString(BulkShipmentResources.strings.vt__order_list__preparing__departure_msg),
                dateFormat.format(date)
            )
    }

    /**
     * Lazy, so the button is looked up on first access rather than during construction; every
     * click emits a new Action.Open.
     */
    override val actions: Observable<Action> by lazy {
        RxView.clicks(btn_start_shipment)
            .map { Action.Open() }
    }
}
