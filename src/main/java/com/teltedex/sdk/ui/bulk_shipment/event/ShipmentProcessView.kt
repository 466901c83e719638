/*
 * Shows the bulk-shipment process screen as an MVI view: a list of orders with their parcel
 * actions, an end-shipment button and a global ship-all toggle. State flows in from the StateStore
 * through the watchers built in createStateAdapter, which update the list, button enablement and
 * button styling. User input flows out as BulkShipmentEvent values merged into the actions stream.
 * That stream combines button clicks with row callbacks and dialog results pushed through
 * actionsSubject. The presenter built in createInteractor receives this view as its view.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.reorder2.ShipmentState
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviView
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__shipment__process.view.*

class ShipmentProcessView(context: Context,
						  storage: StateStore<GlobalState<ShipmentState>>,
						  exceptionHandler: CommonExceptionHandler,
						  actionDispatcher: ActionDispatcher?) : MviView<ShipmentState, ShipmentTags.ShipmentCallbacks>(context, storage, exceptionHandler, actionDispatcher), LayoutContainer, OrderViewHolder.OrderListener, ShipmentTags.ActionsProvider, BaseDialogFragment.TagCallback {
	// Compared against the dialog tag in onDialogResult so that only the shipment confirm dialog
	// produces an EmptyState event.
	companion object {
		// TAG
		@JvmField
		internal val confirmDialogTag = UiHelper.withUiPackage("TAG_SHIPMENT_CONFIRM_DIALOG")
	}

	// Collects row callbacks and dialog results for the actions stream; as a PublishSubject it
	// drops any event emitted before actions has a subscriber.
	private val actionsSubject = PublishSubject.create<BulkShipmentEvent>()
	//------------------------------------------------------
	// MviView Implementation
	//------------------------------------------------------
	override val containerView: View?
		get() = this

	// The presenter receives this view as its view along with the same store, handler and
	// dispatcher passed to the constructor.
	override fun createInteractor(storage: StateStore<GlobalState<ShipmentState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): ShipmentTags.ShipmentCallbacks {
		return ShipmentPresenter(this, storage, exceptionHandler, actionDispatcher)
	}

	// Extends the base adapter instead of replacing it, so the base watchers stay registered; each
	// selector reads the sub-state through safe calls, so a missing subState or process yields
	// null.
	override fun createStateAdapter(): StateObserverList<GlobalState<ShipmentState>> {
		return super.createStateAdapter()
				.watchValue({ it.subState?.process?.list }, ::onActionListChanged)
				.watchCurrentValue({ it.subState?.process?.allReady }, ::onEnabledChanged)
				.watchCurrentValue({ it.subState?.process?.allDone }, ::onAllCompletedChanged)
				.watchCurrentValue({ it.addressType }, ::onGlobalAddressTypeChanged)
	}

	// Passing a null parent with attach false means the layout is not attached here and gets no
	// parent layout params.
	override fun inflateContentView(inflater: LayoutInflater): View {
		return inflater.inflate(R.layout.vt__shipment__process, null, false)
	}

	// The adapter has to be created here, before any state callback runs, because the lateinit
	// adapter field throws if it is read uninitialised; clearing itemAnimator turns off change
	// animations on each update.
	override fun onContentViewInflated(view: View) {
		Preconditions.checkNotNull(view, "view")
		view!!
		adapter = OrderAdapter(this)
		list.layoutManager = LinearLayoutManager(context)
		list.adapter = adapter
		list.itemAnimator = null
	}

	/**
	 * When an item changed its complete state
	 */
	override fun onActionWithLoading(order: OrderWithParcelActionList, action: ParcelAction, checked: Boolean) {
		actionsSubject.onNext(BulkShipmentEvent.CheckComplete(
				order.order.orderId, action.parcel.id, checked
		))
	}

	/**
	 * When an order's process all button clicked
	 */
	override fun onShipAll(order: OrderWithParcelActionList, checked: Boolean) {
		actionsSubject.onNext(BulkShipmentEvent.BulkCheckComplete(
				order.order.orderId, checked
		))
	}

	/**
	 * On item cancel button clicked.
	 */
	override fun onActionAll(order: OrderWithParcelActionList, action: ParcelAction, checked: Boolean) {
		actionsSubject.onNext(BulkShipmentEvent.CheckCancel(
				order.order.orderId, action.parcel.id, checked
		))
	}

	/**
	 * On item cancel detail clicked.
	 */
	override fun onAction(order: OrderWithParcelActionList, action: ParcelAction) {
		actionsSubject.onNext(BulkShipmentEvent.ClickCancelDetail(
				order.order.orderId, action.parcel.id
		))
	}

	override fun onShowAddress(order: OrderWithParcelActionList) {
		actionsSubject.onNext(BulkShipmentEvent.SetAddressVisibility(
				order.order.orderId, true
		))
	}

	override fun onHideAddress(order: OrderWithParcelActionList) {
		actionsSubject.onNext(BulkShipmentEvent.SetAddressVisibility(
				order.order.orderId, false
		))
	}

	override fun onShowMap(order: OrderWithParcelActionList) {
		actionsSubject.onNext(BulkShipmentEvent.ClickMap(
				order.order.orderId
		))
	}

	// Assigned in onContentViewInflated and used by onActionListChanged and
	// onGlobalAddressTypeChanged.
	private lateinit var adapter: OrderAdapter

	fun scrollToTop() {
		list.scrollToPosition(0)
	}

	// Emits only when all four checks pass: resultCode is RESULT_OK (-1), the bundle is present,
	// its "which" int is also -1, and the tag matches. A bundle without "which" reads as 0 and is
	// ignored.
	override fun onDialogResult(tag: String, resultCode: Int, bundle: Bundle?) {
		if (resultCode == Activity.RESULT_OK && bundle != null) {
			if (bundle.getInt("which") == Activity.RESULT_OK) {
				if (tag == confirmDialogTag) {
					// Shipment confirm dialog accepted
					actionsSubject.onNext(BulkShipmentEvent.EmptyState())
				}
			}
		}
	}

	// A null list only disables the end button and leaves the visibility and adapter contents as
	// they were. An empty list shows the empty view and is still handed to the adapter, which
	// clears the rows.
	private fun onActionListChanged(list: List<OrderWithParcelActionList>?) {
		if (list == null) {
			btn_end_shipment.isEnabled = false
		} else {
			if (list.isEmpty()) {
				empty.visibility = View.VISIBLE
				nonempty.visibility = View.GONE
			} else {
				empty.visibility = View.GONE
				nonempty.visibility = View.VISIBLE
			}

			// Update
			adapter.setOrders(list)

		}
	}

	private fun onEnabledChanged(enabled: Boolean) {
		btn_end_shipment.isEnabled = enabled
	}

	// Switches the global button's label, text colour and background between the unship-all and
	// ship-all styles.
	private fun onAllCompletedChanged(allCompleted: Boolean) {
		if (allCompleted) {
			btn_global_ship_all.text = getString(R.string.vt__shipment__process__unship_all)
			btn_global_ship_all.setTextColor(ContextCompat.getColor(context, R.color.vt__shipment__submit_btn__text__cancel))
			btn_global_ship_all.setBackgroundResource(R.drawable.vt__shipment__submit_btn__bg__cancel)
		} else {
			btn_global_ship_all.text = getString(R.string.vt__shipment__process__ship_all)
			btn_global_ship_all.setTextColor(ContextCompat.getColor(context, R.color.vt__shipment__submit_btn__text__ship_all))
			btn_global_ship_all.setBackgroundResource(R.drawable.vt__shipment__submit_btn__bg__ship_all)
		}
	}

	// The addressType value is not read here; every row is rebound.
	private fun onGlobalAddressTypeChanged(addressType: Int) {
		adapter.notifyDataSetChanged()
	}

	//------------------------------------------------------
	// Public Api
	//------------------------------------------------------
	override val actions: Observable<BulkShipmentEvent> by lazy {
		// The lazy delegate builds this stream on first access, after the views are inflated.
		// End-shipment clicks map to InitialState.
		Observable.merge(
				RxView.clicks(btn_end_shipment).map { BulkShipmentEvent.InitialState() },
				RxView.clicks(btn_global_ship_all)
						.flatMap {
							/**
							 * Requests the opposite of the current all-done state.
							 */
							stateStorage.state.subState?.let {
								// The state is read at click time. For example, if allDone is true
								// the event carries false with a null order id. With no subState
								// the click emits nothing.
								Observable.just<BulkShipmentEvent>(BulkShipmentEvent.BulkCheckComplete (null, !it.process.allDone))
							} ?: Observable.empty<BulkShipmentEvent>()
						},
				actionsSubject
		)
	}
}
