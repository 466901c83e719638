/*
 * Shows the orders of one run sheet in a list, driven by an MVI presenter through a shared state
 * store. The run sheet id comes from the fragment arguments, becomes the initial view state, and
 * is sent as the first action; row taps are pushed into the same action stream. A state subscriber
 * routes changes in loading, run sheet, error, results and the global address type to the progress
 * bar, header, error layout and adapter. While the fragment is resumed, a local broadcast receiver
 * turns a deletion of this run sheet into an error, and every resume after the first asks the
 * presenter to check whether the sheet was removed.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.internal.RunSheetDeleteService
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.list.ShipmentInfoState as BulkShipmentState
import com.teltedex.sdk.ui.bulk_shipment.cancel.ParcelCancelDialog
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.MviContract
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.setVisible
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage
import com.teltedex.sdk.ui.common.view.ScrollToTopFabManager

import kotlinx.android.synthetic.main.vt__shipment_info.*

open class BulkShipmentListFragment : MviFragment<BulkShipmentState, BulkShipmentContract.BulkShipmentContractPresenter>(), OrderViewHolder.ActionHandler, BulkShipmentContract.BulkShipmentContractView {
  companion object {
    /**
     * The same key is written by createArguments and read by createViewState.
     */
    private val EXTRA_RUNSHEET_ID = withUiPackage("EXTRA_RUNSHEET_ID")
    private val tagCancelDetailDialog = withUiPackage("TAG_CANCEL_DETAIL_DIALOG")

    /**
     * Callers must set this bundle as the fragment's arguments, because createViewState reads them
     * with a non-null assertion and throws without them.
     */
    fun createArguments(runSheetId: String) = Bundle().apply {
      putString(EXTRA_RUNSHEET_ID, runSheetId)
    }
  }
  
  // The subject holds no values, so an action is delivered only to a presenter already subscribed;
  // the initial load is prepended with startWith rather than emitted here.
  private val uiActionSubject = io.reactivex.subjects.PublishSubject.create<ShipmentInfoAction>()
  private val localBroadcastManager by lazy { LocalBroadcastManager.getInstance(requireContext()) }

  private lateinit var errorLayout: View
  private lateinit var errorMessage: TextView
  private lateinit var adapter: OrderAdapter
  private lateinit var fabManager: ScrollToTopFabManager
  
  override fun createPresenter(storage: StateStore<GlobalState<BulkShipmentState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): BulkShipmentContract.BulkShipmentContractPresenter =
      buildPresenter(storage, exceptionHandler, actionDispatcher)

  // Starts with a load of the shown run sheet, followed by the user's actions.
  override val actions: io.reactivex.Observable<ShipmentInfoAction> get() = uiActionSubject
      .startWith(ShipmentInfoAction.LoadRunSheet(stateStorage.state.subState!!.runSheetId))
  
  // The view state starts with only the run sheet id; loading, results and errors are filled in
  // later by the presenter through the store.
  override fun createViewState(bundle: Bundle?) = BulkShipmentState(arguments!!.getString(EXTRA_RUNSHEET_ID))
  
  // createPresenter delegates here so a subclass can return a different presenter.
  protected open fun buildPresenter(storage: StateStore<GlobalState<BulkShipmentState>>, exceptionHandler: CommonExceptionHandler, actionDispatcher: ActionDispatcher?): BulkShipmentContract.BulkShipmentContractPresenter =
    BulkShipmentPresenter(this, storage, exceptionHandler, actionDispatcher)
  
  // Each watcher pairs a selector on the global state with one of the handlers below; the address
  // type is read from the global state itself, not from the sub-state.
  override fun createStateSubscriber(): StateObserverList<GlobalState<BulkShipmentState>> = super.createStateSubscriber()
    .watchCurrentValue({ it.subState?.loading }, ::onLoadingChanged)
    .watchValue({ it.subState?.runSheet }, ::onRunSheetChanged)
    .watchValue({ it.subState?.error }, ::onErrorChanged)
    .watchCurrentValue({ it.subState?.results }, ::onResultsChanged)
    .watchCurrentValue({ it.addressType }, ::onGlobalAddressTypeChanged)
  
  // The first resume comes right after the LoadRunSheet action, so no removal check is needed
  // then.
  private var firstResume = true

  override fun createContentView(inflater: LayoutInflater?, group: ViewGroup?, bundle: Bundle?): View? {
    return inflater?.inflate(R.layout.vt__shipment_info, group, false)
  }

  override fun onViewCreated(view: View, bundle: Bundle?) {
    super.onViewCreated(view, bundle)
    bindViews(view!!)
  }

  override fun onResume() {
    super.onResume()

    // Registered here and unregistered in onPause, so a deletion broadcast is handled only while
    // the fragment is resumed; a deletion during a pause is caught by the check on the next
    // resume.
    localBroadcastManager.registerReceiver(runSheetDeleteReceiver, IntentFilter(RunSheetDeleteService.actionRunSheetDeleted))

    // The removal check is also skipped while the exception handler's dialog is showing.
    if (firstResume) {
      firstResume = false
    } else if (!exceptionHandler.dialogShowing) {
      stateStorage.state.subState?.runSheetId?.let {
        uiActionSubject.onNext(ShipmentInfoAction.CheckRunSheetRemoved(it))
      }
    }
  }
  
  // Reports the shown run sheet as missing once it has been deleted.
  private val runSheetDeleteReceiver = object : BroadcastReceiver() {
    
    override fun onReceive(context: Context?, intent: Intent?) {
      val runSheetId: String? = intent?.getStringExtra(RunSheetDeleteService.extraRunsheetId)
      // The null check keeps an intent without the id extra from matching a state whose run sheet
      // id is null.
      if ((stateStorage.state.subState?.runSheetId == runSheetId) && (runSheetId != null)) {
        exceptionHandler.handle(VroongTmsException(
          VroongTmsError.ErrorCategory.SERVER,
          VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND,
          null
        ))
      }
    }
  }

  override fun onPause() {
    localBroadcastManager.unregisterReceiver(runSheetDeleteReceiver)
    super.onPause()
  }

  protected open fun openOrderDetail(runSheetId: String, orderId: String) {
    AppSession.navigator.map(this, runSheetId, orderId)
  }

  private fun bindViews(view: View) {
    // The error views live inside global_content_frame rather than in the inflated layout.
    errorLayout = global_content_frame.findViewById(R.id.error_layout)
    errorMessage = global_content_frame.findViewById(R.id.error_message)

    list.layoutManager = LinearLayoutManager(requireContext())
    adapter = OrderAdapter(this)
    list.adapter = adapter

    btn_confirm.setOnClickListener {
      activity?.takeIf { !it.isFinishing }?.finish()
    }

    btn_scroll_to_top.setOnClickListener({
      list.scrollToPosition(0)
    })
    fabManager = ScrollToTopFabManager(btn_scroll_to_top)
    list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(view, dx, dy)

        // A negative value marks a missing offset and is not passed to the fab manager.
        val currentScrollY: Int = view?.computeVerticalScrollOffset() ?: -1

        if (currentScrollY >= 0) fabManager.onScroll(currentScrollY, dy)
      }
    })
  }

  private fun onLoadingChanged(loading: Boolean) {
    // Toggles the progress bar as the loading flag in the state changes.
    progress_bar.setVisible(loading)
  }

  private fun onRunSheetChanged(runSheet: RunSheet?) {
    // The warehouse becomes the list header, and the whole content stays hidden until a run sheet
    // is present.
    adapter.setHeader(runSheet?.warehouse)
    content.setVisible(runSheet != null)
  }

  private fun onErrorChanged(error: Throwable?) {
    errorLayout.setVisible(error != null)

    error?.let {
      // A VroongTmsException with a null or empty message falls back to the display text for its
      // error type; any other throwable shows a fixed prefix followed by its message.
      errorMessage.text = when (it) {
        is VroongTmsException -> if (it.message.isNullOrEmpty()) DisplayTexts.errorMessage(requireContext(), it.error.type) else it.message
        else -> "Error ocerrored ${it.message}"
      }
    }
  }

  // Each new results list from the state is handed to the adapter to replace the shown orders.
  private fun onResultsChanged(orders: List<OrderWithActionResult>) {
    adapter.updateOrders(orders)
  }

  // The new value is unused; a full rebind makes every row redraw with the current global address
  // type.
  private fun onGlobalAddressTypeChanged(addressType: Int) {
    adapter.notifyDataSetChanged()
  }

  // The presenter updates the order's address visibility in the state, which comes back through
  // onResultsChanged.
  override fun expandAddress(order: OrderWithActionResult) {
    uiActionSubject.onNext(ShipmentInfoAction.SetAddressVisibility(order.order.orderId, true))
  }

  override fun collapseAddress(order: OrderWithActionResult) {
    uiActionSubject.onNext(ShipmentInfoAction.SetAddressVisibility(order.order.orderId, false))
  }

  // A parcel tap opens the cancel detail dialog only when both the cancel reason and the cancel
  // code are set; otherwise it does nothing.
  override fun onParcelSelected(order: OrderWithActionResult, parcel: Parcel2) {
    val cancelReason = parcel.parcelStatus.cancelReason
    val cancelCode = parcel.parcelStatus.cancelCode
    if (cancelReason != null && cancelCode != null) {

      val dialog = ParcelCancelDialog.Builder(requireContext(), order.order.orderId, parcel,
        cancelCode, cancelReason,
        false)

      dialog.show(childFragmentManager, tagCancelDetailDialog)
    }
  }

  // Nothing happens while the sub-state is null; otherwise the state's run sheet id is paired with
  // the tapped order.
  override fun openMap(order: OrderWithActionResult) {
    stateStorage.state.subState?.let { openOrderDetail(it.runSheetId, order.order.orderId) }
  }
}
