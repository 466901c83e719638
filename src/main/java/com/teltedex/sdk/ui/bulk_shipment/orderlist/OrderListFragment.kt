/*
 * Hosts the bulk-shipment order list screen in an MVI setup: gestures, dialog results, broadcasts
 * and cache updates become OrderListEvent values pushed through actionsSubject into the actions
 * stream the presenter consumes. State comes back through the selector watchers in
 * createStateSubscriber, which toggle the preparing and delivery views, the error panel, the
 * refresh indicator and the run sheet header. Run sheet list changes are diffed on a background
 * looper, and any resulting snackbar is reposted to the main thread. Navigation commands reach
 * ActionHandler, which opens dialogs or calls the navigator, and dialog outcomes return through
 * onDialogResult.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.core.RunSheetChangeListener
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.internal.RunSheetDeleteService
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.ParcelStatus
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.core.model.RunSheetList
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentNavigator
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.cancel.CancelDialogFragment as CancelOrderDialogFragment
import com.teltedex.sdk.ui.bulk_shipment.model.BulkShipmentRunSheet
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.bulk_shipment.orderlist.delivery.DeliveryView
import com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter.InprogressOrder
import com.teltedex.sdk.ui.bulk_shipment.orderlist.mvp.PreparingOrderListView
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.VroongSnackbar
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.UiEvent as Navigation
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.StateObserverList as StateSubscriber
import com.teltedex.sdk.ui.common.component.state.StateAction as ViewCommand
import com.teltedex.sdk.ui.common.component.recipient.RecipientEntry as DeliveryItem
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients as ParcelGroup
import com.teltedex.sdk.ui.common.component.pod.PodFragment
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.error.ErrorDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.metrics.UiPreferences
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.vt__order_list.*
import java.util.ArrayList
import java.util.HashMap

/**
 * Declared open, and its protected open navigation methods let a subclass replace how run sheets,
 * orders, proof of delivery screens and SMS are opened.
 */
open class OrderListFragment: MviFragment<OrderListState, OrderListContract.OrderListMarker>(), RunSheetChangeListener,
                              OrderListContract.OrderListActions {
    companion object {
        /**
         * Every dialog tag and bundle key is prefixed through UiHelper.withUiPackage;
         * onDialogResult matches results by comparing tag strings, so a dialog must be shown under
         * exactly the tag it is later checked against.
         */
        private val RUNSHEET_SELECT_DIALOG_TAG = UiHelper.withUiPackage("RUNSHEET_SELECT_DIALOG")

        private val CANCEL_ORDER_DIALOG_TAG = UiHelper.withUiPackage("CANCEL_ORDER_DIALOG")

        private val COMPLETE_CONFIRM_DIALOG_TAG = UiHelper.withUiPackage("COMPLETE_CONFIRM_DIALOG")

        private val SMS_SUGGESTION_DIALOG_TAG = UiHelper.withUiPackage("SMS_SUGGESTION_DIALOG")

        /**
         * Preferences key that keeps the last selected run sheet id across fragment instances;
         * onCreate reads it as the last fallback and onSelectedRunSheetChanged rewrites it on
         * every selection change.
         */
        private val SELECTED_RUN_SHEET_ID_KEY = UiHelper.withUiPackage("PARAM_SELECTED_RUNSHEET_ID")

        private val EXTRA_ORDER = UiHelper.withUiPackage("EXTRA_ORDER")

        private val EXTRA_TASK_ID = UiHelper.withUiPackage("EXTRA_TASK_ID")

        private val EXTRA_PHONE_NUMBER = UiHelper.withUiPackage("EXTRA_PHONE_NUMBER")

        private val EXTRA_FOCUS_ORDER_IDS = UiHelper.withUiPackage("EXTRA_FOCUS_ORDER_IDS")

        /**
         * Serves both as an argument key and as the saved-instance-state key for the selected run
         * sheet id, so onCreate reads both sources with it.
         */
        private val EXTRA_RUN_SHEET_ID = UiHelper.withUiPackage("EXTRA_RUN_SHEET_ID")

        private val EXTRA_SELECTOR_VISIBILITY = UiHelper.withUiPackage("EXTRA_SELECTOR_VISIBILITY")

        /**
         * Builds the fragment arguments; a null list or id is simply not stored, so later reads
         * return null, while the selector flag is always written, e.g. (null, "r1", true) yields
         * only EXTRA_RUN_SHEET_ID and EXTRA_SELECTOR_VISIBILITY.
         */
        fun newArguments(focusOrderIds: List<String>?, runSheetId: String?, selectorVisible: Boolean): Bundle {
            val args = Bundle()

            focusOrderIds?.let {
                // The list is copied into an ArrayList because Bundle.putStringArrayList accepts
                // only that type.
                args.putStringArrayList(EXTRA_FOCUS_ORDER_IDS, ArrayList(it))
            }

            runSheetId?.let {
                args.putString(EXTRA_RUN_SHEET_ID, it)
            }

            args.putBoolean(EXTRA_SELECTOR_VISIBILITY, selectorVisible)

            return args
        }
    }

    /**
     * Lazy so that requireContext runs on first use only, when the fragment is attached; touching
     * it earlier would throw.
     */
    private val uiPref: SharedPreferences by lazy {
        UiPreferences.getPreferences(requireContext())
    }

    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(requireContext())
    }

    /**
     * Runs onRunSheetsChanged on AppSession.computationLooper; any UI work it triggers is reposted
     * through mainHandler by the notify and show methods.
     */
    private val backgroundHandler = Handler(AppSession.computationLooper)

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Lazy so the synthetic lookup of btn_change_runsheet happens on first access, which requires
     * the content view to exist by then. Each subscriber first receives a Refresh, then
     * change-run-sheet clicks merged with everything pushed into actionsSubject.
     */
    override val actions: Observable<OrderListEvent> by lazy {
        Observable.merge<OrderListEvent>(
                RxView.clicks(btn_change_runsheet).map(ChangeRunSheetEventMapper),
                actionsSubject
        )
        .startWith(OrderListEvent.Refresh())
    }

    /**
     * A PublishSubject delivers only to current subscribers, so events pushed before the actions
     * stream is subscribed are not replayed.
     */
    private val actionsSubject = PublishSubject.create<OrderListEvent>()

    private lateinit var deliveryView: DeliveryView

    private lateinit var preparingView: PreparingOrderListView

    private lateinit var errorLayout: View

    private lateinit var errorMessage: TextView

    private lateinit var runSheetChangedSnackbarManager: NewRunSheetSnackbar

    private lateinit var orderChangedSnackbarManager: ChangedOrdersSnackbar

    /**
     * Id of the run sheet to load from cache on resume; it is kept when the selection becomes
     * null, so the last non-null id is still used.
     */
    private var selectedRunSheetId: String? = null

    private var cancelledSnackbar: VroongSnackbar? = null

    private var completedSnackbar: VroongSnackbar? = null

    private var shippedSnackbar: VroongSnackbar? = null

    /**
     * Order ids to focus once the delivery list arrives; consumed and cleared by
     * onDeliveryListChanged.
     */
    private var focusOrderIds: List<String>? = null

    /**
     * Registered only between onResume and onPause; it reacts solely when the deleted run sheet is
     * the one currently selected.
     */
    private val runSheetDeleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val deletedId = intent?.getStringExtra(RunSheetDeleteService.extraRunsheetId)
            val selectedId = stateStorage.state.subState?.selectedRunSheet?.runSheetId

            // The null check stops a broadcast without an id from matching a state with no
            // selected run sheet, where both ids would be null.
            if (selectedId == deletedId && deletedId != null) {
                // Reports the deletion as a server RUN_SHEET_NOT_FOUND error so the shared
                // exception handler shows it like any other failure.
                exceptionHandler.handle(
                        VroongTmsException(VroongTmsError.ErrorCategory.SERVER,
                                           VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND, null))
            }
        }
    }

    override fun createViewState(args: Bundle?): OrderListState {
        return args?.let {
            null
        } ?: OrderListState()
    }

    override fun createPresenter(
            storage: StateStore<GlobalState<OrderListState>>, exceptionHandler: CommonExceptionHandler,
            router: ActionDispatcher?): OrderListContract.OrderListMarker {

        // Passes this fragment as the OrderListContract.OrderListActions target so the presenter
        // can call back into it.
        return OrderListPresenter(this, stateStorage, exceptionHandler, router)
    }

    override fun createViewModelProvider(): ActionDispatcher {
        // ActionHandler becomes viewModelProvider, which the child views and onViewCreated use to
        // dispatch navigation commands.
        return ActionHandler()
    }

    override fun createStateSubscriber(): StateSubscriber<GlobalState<OrderListState>> {
        // Each selector projects one piece of state onto its handler; only the run sheet list
        // watcher receives both previous and current values, because it needs them for diffing.
        return super.createStateSubscriber()
                .watchCurrentValue(LoadingSelector, this::onLoadingChanged)
                .watchValue(SelectedRunSheetSelector, this::onSelectedRunSheetChanged)
                .watchCurrentValue(PreparingVisibilitySelector, this::onPreparingVisibilityChanged)
                .watchCurrentValue(DeliveryVisibilitySelector, this::onDeliveryVisibilityChanged)
                .watchValue(ErrorSelector, this::onErrorChanged)
                .watchCurrentValue(SwipingStateSelector, this::onSwipingStateChanged)
                .watchChange(DeliveryListSelector) { prev, curr ->
                    backgroundHandler.post {
                        // Posted to backgroundHandler so the potentially large diff of orders runs
                        // off the main thread.
                        onRunSheetsChanged(prev, curr)
                    }
                }
                .watchCurrentValue(DeliveryItemsSelector, this::onDeliveryListChanged)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Focus ids come only from the arguments and are not saved in instance state.
        focusOrderIds = arguments?.getStringArrayList(EXTRA_FOCUS_ORDER_IDS)

        // The selected id is resolved in priority order: saved instance state, then arguments,
        // then preferences; e.g. with no saved state and no argument, the id stored under
        // SELECTED_RUN_SHEET_ID_KEY is used.
        if (savedInstanceState != null) {
            selectedRunSheetId = savedInstanceState.getString(EXTRA_RUN_SHEET_ID)
        }

        if (selectedRunSheetId == null) {
            selectedRunSheetId = arguments?.getString(EXTRA_RUN_SHEET_ID)
        }

        if (selectedRunSheetId == null) {
            selectedRunSheetId = uiPref.getString(SELECTED_RUN_SHEET_ID_KEY, null)
        }
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__order_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Preconditions.checkNotNull(view, "view")

        // Both toolbar buttons start hidden; the right one is shown only when the delivery view
        // becomes visible.
        btn_left.visibility = View.INVISIBLE

        btn_right.visibility = View.INVISIBLE

        // Both child views share this fragment's stateStorage, exception handler and
        // viewModelProvider, so they render the same state and dispatch commands to ActionHandler.
        preparingView = PreparingOrderListView(requireContext(), stateStorage, exceptionHandler, viewModelProvider)

        deliveryView = DeliveryView(requireContext(), stateStorage, exceptionHandler, viewModelProvider)

        // The error panel lives inside refresh_layout, so it can still be pulled to refresh while
        // the list frame is hidden.
        errorLayout = refresh_layout.findViewById<View>(R.id.error_layout)

        errorMessage = errorLayout.findViewById(R.id.error_message)

        refresh_layout.setColorSchemeResources(R.color.vt__refresh_indicator)

        // Each pull-to-refresh gesture becomes a Refresh event; bindToLifecycle ends the
        // subscription with the fragment's lifecycle, and ActionsForwarder feeds the events into
        // actionsSubject.
        RxSwipeRefreshLayout.refreshes(refresh_layout)
                .map(RefreshEventMapper)
                .compose(ObservableTransformer<OrderListEvent.Refresh, OrderListEvent.Refresh> {
                    it.compose(bindToLifecycle())
                })
                .subscribe(ActionsForwarder(actionsSubject))

        // When new run sheets appear, tapping the snackbar selects the single new one directly, or
        // opens the selector flow via ChangeRunSheet when there are several.
        runSheetChangedSnackbarManager = NewRunSheetSnackbar(view, 3000, { runSheetIds ->
            if (runSheetIds.size == 1) {
                actionsSubject.onNext(OrderListEvent.SelectRunSheet(runSheetIds.first()))
            }
            else {
                actionsSubject.onNext(OrderListEvent.ChangeRunSheet())
            }
        })

        // A single changed order opens its detail screen; with several, the run sheet is selected
        // and the last changed order id is passed along with the selection.
        orderChangedSnackbarManager = ChangedOrdersSnackbar(view, 3000, { runSheetId, orderIds ->
            if (orderIds.size == 1) {
                openOrderDetail(runSheetId, orderIds.first())
            }
            else {
                actionsSubject.onNext(OrderListEvent.SelectRunSheet(runSheetId, orderIds.last()))
            }
        })

        // Lets a caller open the run sheet selector immediately, by sending ShowRunSheetSelector
        // through the same handler used for user commands.
        if (arguments?.getBoolean(EXTRA_SELECTOR_VISIBILITY, false) == true) {
            viewModelProvider?.handle(OrderListAction.ShowRunSheetSelector())
        }
    }

    override fun onResume() {
        super.onResume()

        // Registration here is paired with unregistration in onPause, so deletion broadcasts and
        // run sheet listener callbacks arrive only while the fragment is resumed.
        localBroadcastManager.registerReceiver(runSheetDeleteReceiver, IntentFilter(RunSheetDeleteService.actionRunSheetDeleted))

        AppSession.addRunSheetListener(this)

        // Every resume reloads the selected run sheet from cache, picking up changes made while
        // the screen was paused.
        actionsSubject.onNext(OrderListEvent.LoadFromCache(selectedRunSheetId))
    }

    override fun onPause() {
        localBroadcastManager.unregisterReceiver(runSheetDeleteReceiver)

        AppSession.removeRunSheetListener(this)

        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        if (outState != null) {
            // Only a non-null selection is saved; with none, onCreate falls back to the arguments
            // and then preferences.
            stateStorage.state.subState?.selectedRunSheet?.let {
                outState.putString(EXTRA_RUN_SHEET_ID, it.runSheetId)
            }
        }
    }

    override fun onDialogResult(tag: String, resultCode: Int, resultData: Bundle?) {
        // Counts as confirmed only when both the result code and the "which" value in the data are
        // BUTTON_POSITIVE; missing data means not confirmed.
        val result = resultCode == DialogInterface.BUTTON_POSITIVE && resultData?.getInt("which") == DialogInterface.BUTTON_POSITIVE

        if (result && tag == RUNSHEET_SELECT_DIALOG_TAG) {
            // The run sheet select result falls through to the base handler after dispatching the
            // selection.
            resultData?.getString(RunSheetSelectDialog.EXTRA_SELECTED_RUN_SHEET_ID)?.let { runSheetId ->
                selectRunSheet(runSheetId)
            }
        }

        if (tag == CANCEL_ORDER_DIALOG_TAG) {
            resultData?.run {
                // The cancel dialog always carries the order, so it is read before knowing whether
                // the user confirmed.
                val order: TaskPair = getParcelable(CancelOrderDialogFragment.EXTRA_ORDER)

                if (result) {
                    // The cancel code is an ordinal index into CancelReason.values(), so the
                    // dialog and this enum must share one ordering.
                    val reason = CancelReason.values()[getInt(CancelOrderDialogFragment.EXTRA_CANCEL_CODE)]
                    val memo = getString(CancelOrderDialogFragment.EXTRA_CANCEL_REASON)
                    actionsSubject.onNext(OrderListEvent.CancelOrder(order, reason, memo))
                }
                else {
                    // On dismissal the order's row is redrawn through notifyOrderUpdated, the same
                    // call the ResetSwipedOrder action uses.
                    deliveryView.notifyOrderUpdated(order.orderId)
                }
            }
        }
        else if (tag == COMPLETE_CONFIRM_DIALOG_TAG) {
            resultData?.run {
                // The order was placed under EXTRA_ORDER by the completion confirm dialog built in
                // ActionHandler.
                val order: TaskPair = getParcelable(EXTRA_ORDER)

                if (result) {
                    actionsSubject.onNext(OrderListEvent.CompleteOrder(order))
                }
                else {
                    deliveryView.notifyOrderUpdated(order.orderId)
                }
            }
        }
        else if (tag == SMS_SUGGESTION_DIALOG_TAG) {
            if (resultData != null && result) {
                // Both values were stored by the SMS suggestion dialog in ActionHandler, so they
                // are asserted non-null.
                val taskId = resultData.getString(EXTRA_TASK_ID)!!
                val phoneNumber = resultData.getString(EXTRA_PHONE_NUMBER)!!
                sendSms(taskId, phoneNumber)
            }
        }
        else if (tag == ErrorDialogFragment.TAG) {
            // results of the error dialog are not passed to the base handler
            return
        }

        // Every tag except the error dialog also reaches the base handler.
        super.onDialogResult(tag, resultCode, resultData)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // 1000 is the request code passed to openPod in ActionHandler; a cancelled proof of
            // delivery redraws the affected order's row.
            1000 -> {
                if (data != null && resultCode == Activity.RESULT_CANCELED) {
                    val orderId = data.getStringExtra(PodFragment.orderIdExtra)
                    deliveryView.notifyOrderUpdated(orderId)
                }
            }
        }
    }

    /**
     * FocusOrder and ResetSwipedOrder get local view handling, and every action, these included,
     * is still forwarded to the base implementation.
     */
    override fun applyGlobalTransform(action: ViewCommand) {
        when (action) {
            is OrderListAction.FocusOrder -> {
                focusOrder(action.orderId)
            }

            is OrderListAction.ResetSwipedOrder -> {
                deliveryView.notifyOrderUpdated(action.orderId)
            }
        }

        super.applyGlobalTransform(action)
    }

    /**
     * Shows a snackbar when orders in a run sheet became completed; its action opens the first
     * completed order.
     */
    private fun notifyOrdersCompleted(runSheet: RunSheet, changedOrders: List<String>) {
        if (changedOrders.isNotEmpty()) {
            // Called from the background diff, so off the main thread it reposts itself to
            // mainHandler and runs again there.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    notifyOrdersCompleted(runSheet, changedOrders)
                }
            }
            else {
                // The previous completed snackbar is dismissed first, so at most one of this kind
                // is on screen.
                completedSnackbar?.dismiss()

                completedSnackbar = VroongSnackbar.make(view, 3000)
                        .setText(getString(R.string.vt__order_list__order_completed__text))
                        .setAction(getString(R.string.vt__order_list__order_completed__view)) {
                            openOrderDetail(runSheet.runSheetId, changedOrders.first())
                        }

                completedSnackbar!!.show()
            }
        }
    }

    /**
     * Same flow as notifyOrdersCompleted, but for cancelled orders and with its own snackbar
     * field.
     */
    private fun notifyOrdersCancelled(runSheet: RunSheet, changedOrders: List<String>) {
        if (changedOrders.isNotEmpty()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    notifyOrdersCancelled(runSheet, changedOrders)
                }
            }
            else {
                cancelledSnackbar?.dismiss()

                cancelledSnackbar = VroongSnackbar.make(view, 3000)
                        .setText(getString(R.string.vt__order_list__order_cancelled__text))
                        .setAction(getString(R.string.vt__order_list__order_cancelled__view)) {
                            openOrderDetail(runSheet.runSheetId, changedOrders.first())
                        }

                cancelledSnackbar!!.show()
            }
        }
    }

    private fun notifyOrdersChanged(runSheet: RunSheet, changedOrders: List<String>) {
        if (changedOrders.isNotEmpty()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    notifyOrdersChanged(runSheet, changedOrders)
                }
            }
            else {
                // Delegates to ChangedOrdersSnackbar, whose tap callback was set up in
                // onViewCreated.
                orderChangedSnackbarManager.notifyOrdersChanged(runSheet.runSheetId, changedOrders)
            }
        }
    }

    /**
     * Empty input does nothing; otherwise it runs on the main thread and hands the new run sheet
     * ids to NewRunSheetSnackbar.
     */
    private fun showRunSheetChanged(newRunSheetIds: Collection<String>) {
        if (newRunSheetIds.isNotEmpty()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    showRunSheetChanged(newRunSheetIds)
                }
            }
            else {
                runSheetChangedSnackbarManager.show(newRunSheetIds)
            }
        }
    }

    private fun showRunSheetShipped(runsheetIds: Collection<String>) {
        if (runsheetIds.isNotEmpty()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post {
                    showRunSheetShipped(runsheetIds)
                }
            }
            else {
                shippedSnackbar?.dismiss()

                // The shipped snackbar has no action, only a message.
                shippedSnackbar = VroongSnackbar.make(view, 3000)
                        .setText(getString(R.string.vt__order_list__run_sheet_shipped__text))
                        .setAction(null, null)

                shippedSnackbar!!.show()
            }
        }
    }

    private fun showRunSheetSelector() {
        stateStorage.state.subState?.run {
            // The selector is not shown at all when there are no run sheets; the current selection
            // is passed in so the dialog can mark it.
            if (runSheets.isNotEmpty()) {
                val selectedId = selectedRunSheet?.runSheetId

                // The chosen id comes back in onDialogResult under RUNSHEET_SELECT_DIALOG_TAG.
                RunSheetSelectDialog.Builder(requireContext(), selectedId)
                        .show(childFragmentManager, RUNSHEET_SELECT_DIALOG_TAG)
            }
        }
    }

    private fun selectRunSheet(runSheetId: String, orderId: String? = null) {
        // A null orderId selects the run sheet without naming an order.
        actionsSubject.onNext(OrderListEvent.SelectRunSheet(runSheetId, orderId))
    }

    private fun focusOrder(orderId: String) {
        // Focusing is skipped unless the delivery view reports itself active.
        if (deliveryView.isActive()) {
            deliveryView.focusOrder(orderId)
        }
    }

    override fun onChanged(prev: RunSheetList, curr: RunSheetList) {
        // Lists are compared by equality, so an update with equal run sheets sends no event.
        if (prev.runSheets != curr.runSheets) {
            actionsSubject.onNext(OrderListEvent.UpdateFromCache(curr.runSheets))
        }
    }

    protected fun setToolbarLeftButton(isVisible: Boolean, iconId: Int? = null, action: ((View) -> Unit)? = null) {
        // INVISIBLE rather than GONE keeps the button's space in the toolbar layout.
        btn_left.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        // A null iconId keeps the current icon, while a null action clears the click listener.
        if (iconId != null) {
            btn_left.setImageResource(iconId)
        }

        btn_left.setOnClickListener(action)
    }

    protected fun setToolbarRightButton(isVisible: Boolean, iconId: Int? = null, action: ((View) -> Unit)? = null) {
        btn_right.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE

        if (iconId != null) {
            btn_right.setImageResource(iconId)
        }

        btn_right.setOnClickListener(action)
    }

    /**
     * These navigation hooks do nothing when AppSession.navigator is not a BulkShipmentNavigator.
     */
    protected open fun openRunSheet(runSheetId: String, scheduleName: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.run {
            startRunSheet(this@OrderListFragment, runSheetId, scheduleName)
        }
    }

    /**
     * The request code is echoed back in onActivityResult; ActionHandler uses 1000.
     */
    protected open fun openPod(groups: List<ParcelGroup>, deliveryTask: Task, requestCode: Int) {
        AppSession.navigator.openRecipientPicker(this, groups, deliveryTask, requestCode)
    }

    protected open fun sendSms(taskId: String, phoneNumber: String) {
        AppSession.navigator.sms(this, taskId, phoneNumber)
    }

    protected open fun openOrderDetail(runSheetId: String, orderId: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.run {
            startOrder(this@OrderListFragment, runSheetId, orderId)
        }
    }

    protected open fun showShipmentInfo(runSheetId: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.run {
            startShipmentInfo(this@OrderListFragment, runSheetId)
        }
    }

    protected open fun showRunSheetDetail(runSheetId: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.run {
            startShipmentInfo(this@OrderListFragment, runSheetId)
        }
    }

    protected open fun showRunSheetCompleted(runSheetId: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.startShipmentInfo(this, runSheetId)
    }

    private fun onSelectedRunSheetChanged(runSheet: RunSheet?) {
        if (runSheet != null) {
            // A null selection leaves selectedRunSheetId as it was, so onResume keeps loading the
            // last run sheet.
            selectedRunSheetId = runSheet.runSheetId
        }

        // Writing null through SharedPreferences.Editor.putString removes the key, so the stored
        // fallback is cleared when nothing is selected.
        uiPref.edit().putString(SELECTED_RUN_SHEET_ID_KEY, runSheet?.runSheetId).apply()

        if (runSheet != null) {
            runsheet_name.text = runSheet.scheduleName
            runsheet_name.setTextColor(ContextCompat.getColor(requireContext(), R.color.vt__order_list__selected_runsheet_name))
            runsheet_change_icon.isEnabled = true
        }
        else {
            // With no selection the header shows a dash and the change icon is disabled.
            runsheet_name.text = "-"
            runsheet_name.setTextColor(ContextCompat.getColor(requireContext(), R.color.vt__order_list__unselected_runsheet_name))
            runsheet_change_icon.isEnabled = false
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        refresh_layout.run {
            // The indicator is touched only when its state differs, so an animation already in
            // that state is left alone.
            if (this.isRefreshing != isLoading) {
                this.isRefreshing = isLoading
            }
        }
    }

    private fun onPreparingVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            // The attach check prevents adding the view twice across repeated visible states; the
            // fragment is attached only after the view is in the frame.
            if (!ViewCompat.isAttachedToWindow(preparingView)) {
                frame.addView(
                        preparingView,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                               ViewGroup.LayoutParams.MATCH_PARENT)
                )

                preparingView.attachFragment(this)
            }
        }
        else {
            // Hiding removes the view from the frame rather than changing its visibility.
            frame.removeView(preparingView)
        }
    }

    private fun onDeliveryVisibilityChanged(isVisible: Boolean) {
        if (isVisible) {
            if (!ViewCompat.isAttachedToWindow(deliveryView)) {
                frame.addView(
                    deliveryView,
                    ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT)
                )

                deliveryView.attachFragment(this)
            }

            // While the delivery view is shown, the right toolbar button opens shipment info for
            // the selected run sheet, and does nothing when none is selected.
            setToolbarRightButton(
                true,
                R.drawable.vt__btn_shipmentlist,
                {
                    val state = stateStorage.state.subState
                    state?.selectedRunSheet?.let { runSheet ->
                        showShipmentInfo(runSheet.runSheetId)
                    }
                }
            )
        }
        else {
            // Hiding the delivery section also hides the right toolbar button and clears its
            // listener.
            setToolbarRightButton(false)
            frame.removeView(deliveryView)
        }
    }

    private fun onDeliveryListChanged(deliveryItems: List<InprogressOrder>) {
        focusOrderIds?.run {
            // The first item in list order whose id is among the focus ids is focused, e.g. ids
            // {B, C} with list A, C, B focuses C.
            val ids = focusOrderIds?.toSet()

            deliveryItems.find { ids?.contains(it.order.orderId) == true }?.let { item ->
                focusOrder(item.order.orderId)
            }

            // Cleared even when nothing matched, so the focus request is tried only on the first
            // delivery list received.
            focusOrderIds = null
        }
    }

    private fun onErrorChanged(error: Throwable?) {
        if (error != null) {
            errorLayout.visibility = View.VISIBLE

            // For VroongTmsException the detail wins, falling back to the display text for its
            // error type; other errors use their message.
            val errorDetail = if (error is VroongTmsException) {
                error.detail ?: DisplayTexts.errorMessage(requireContext(), error.error.type)
            }
            else {
                error.message
            }

            val errorMsg = getString(R.string.vt__order_list__error_message)

            // A non-empty detail is appended in parentheses on a new line, e.g. "Failed" and
            // "timeout" give "Failed\n(timeout)".
            errorMessage.text = if (!TextUtils.isEmpty(errorDetail)) {
                "$errorMsg\n($errorDetail)"
            }
            else {
                errorMsg
            }

            // The list frame is hidden while the error panel shows, and both are swapped back when
            // the error clears.
            frame.visibility = View.GONE

            error.printStackTrace()
        }
        else {
            errorLayout.visibility = View.GONE

            errorMessage.text = null

            frame.visibility = View.VISIBLE
        }
    }

    private fun onSwipingStateChanged(isSwiping: Boolean) {
        // Pull-to-refresh is disabled while a row is being swiped.
        refresh_layout.isEnabled = !isSwiping
    }

    // Compares the previous and the current run sheets and shows a snackbar for the first change found
    private fun onRunSheetsChanged(prev: List<BulkShipmentRunSheet>?, curr: List<BulkShipmentRunSheet>) {
        // With no previous list, as on the first load, nothing is reported, so existing run sheets
        // are not announced as new.
        if (prev != null && !prev.isEmpty()) {
            // Indexes previous run sheets by id so each current run sheet finds its predecessor
            // without a nested scan.
            val prevRunSheets = HashMap<String, BulkShipmentRunSheet>()
            for (runSheet in prev) {
                prevRunSheets.put(runSheet.runSheet.runSheetId, runSheet)
            }

            val newRunSheets = ArrayList<RunSheet>()
            val shippedRunSheets = ArrayList<RunSheet>()

            for (currRunSheet in curr) {
                val prevRunSheet = prevRunSheets[currRunSheet.runSheet.runSheetId]

                // A run sheet whose id is absent from the previous list counts as new.
                if (prevRunSheet == null) {
                    newRunSheets.add(currRunSheet.runSheet)
                    continue
                }

                // A failure while diffing one run sheet is printed and the loop moves on to the
                // next.
                try {
                    // The reference check skips run sheet instances that were passed through
                    // unchanged; run sheets still preparing are not diffed.
                    if (prevRunSheet !== currRunSheet && !currRunSheet.isPreparing) {
                        // Leaving the preparing state counts as shipped, and its orders are not
                        // compared.
                        if (prevRunSheet.isPreparing) {
                            shippedRunSheets.add(currRunSheet.runSheet)
                            continue
                        }

                        val prevTasks = HashMap<String, Task>()
                        for (order in prevRunSheet.orders) {
                            prevTasks.put(order.orderId, order.deliveryTask)
                        }

                        val cancelledOrderIds = ArrayList<String>()
                        val completedOrderIds = ArrayList<String>()
                        val changedOrderIds = ArrayList<String>()

                        for (order in currRunSheet.orders) {
                            val currTask = order.deliveryTask
                            val prevTask = prevTasks[currTask.orderId]
                            // An order counts as completed or cancelled only if it existed before
                            // in an in-progress status, so orders first seen already finished are
                            // ignored.
                            val wasInProgress = prevTask != null && prevTask.taskStatus.isInProgress

                            when (currTask.taskStatus) {
                                OrderStatus.COMPLETED -> {
                                    if (wasInProgress) {
                                        completedOrderIds.add(currTask.orderId)
                                    }
                                }

                                OrderStatus.CANCELLED -> {
                                    if (wasInProgress) {
                                        cancelledOrderIds.add(currTask.orderId)
                                    }
                                }

                                else -> {
                                    // For other statuses, an order counts as changed when it
                                    // existed before, is a new instance, and its address, time
                                    // window or description differs.
                                    if (prevTask != null && currTask !== prevTask
                                            && (currTask.location.address != prevTask.location.address
                                                || currTask.timeWindow != prevTask.timeWindow
                                                || currTask.description != prevTask.description)) {
                                        changedOrderIds.add(currTask.orderId)
                                    }
                                }
                            }
                        }

                        // Priority within a run sheet is cancelled, then completed, then changed;
                        // returning here means later run sheets and any shipped or new snackbars
                        // are skipped.
                        if (cancelledOrderIds.isNotEmpty()) {
                            notifyOrdersCancelled(currRunSheet.runSheet, cancelledOrderIds)
                            return
                        }

                        if (completedOrderIds.isNotEmpty()) {
                            notifyOrdersCompleted(currRunSheet.runSheet, completedOrderIds)
                            return
                        }

                        if (changedOrderIds.isNotEmpty()) {
                            notifyOrdersChanged(currRunSheet.runSheet, changedOrderIds)
                            return
                        }
                    }
                }
                catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

            // Shipped run sheets win over new ones; e.g. if A stopped preparing and C newly
            // appeared, only the shipped snackbar for A is shown.
            if (shippedRunSheets.size > 0) {
                showRunSheetShipped(shippedRunSheets.map { it.runSheetId }.toSet())
                return
            }

            if (newRunSheets.size > 0) {
                showRunSheetChanged(newRunSheets.map { it.runSheetId }.toSet())
            }
        }
    }

    private inner class ActionHandler: FragmentActionHandler(this@OrderListFragment) {
        override fun handle(action: Navigation.UiCommand): Boolean {
            // Returns whether the command was handled.
            return when (action) {
                is OrderListAction.OpenRunSheet -> {
                    // OpenRunSheet is reported handled only when a run sheet is selected, since
                    // let yields null otherwise.
                    stateStorage.state.subState?.selectedRunSheet?.let {
                        openRunSheet(it.runSheetId, it.scheduleName)
                    } != null
                }

                is OrderListAction.ShowRunSheetSelector -> {
                    showRunSheetSelector()

                    true
                }

                is OrderListAction.NavigateOrderDetail -> {
                    // Reported handled even when no run sheet is selected and nothing opens.
                    stateStorage.state.subState?.selectedRunSheet?.let {
                        openOrderDetail(it.runSheetId, action.order.orderId)
                    }

                    true
                }

                is OrderListAction.NavigateSmsSuggestion -> {
                    // The task id and phone number ride in the dialog arguments and come back in
                    // onDialogResult under SMS_SUGGESTION_DIALOG_TAG.
                    BaseDialogFragment.Builder(requireContext())
                            .setTitle(R.string.vt__sms_suggestion__title)
                            .setMessage(R.string.vt__sms_suggestion__msg)
                            .setPositiveButton(R.string.vt__sms_suggestion__ok)
                            .setNegativeButton(R.string.vt__sms_suggestion__cancel)
                            .setArguments(Bundle().also { args ->
                                args.putString(EXTRA_TASK_ID, action.taskId)
                                args.putString(EXTRA_PHONE_NUMBER, action.phoneNumber)
                            })
                            .show(childFragmentManager, SMS_SUGGESTION_DIALOG_TAG)

                    true
                }

                is OrderListAction.NavigateCancelOrder -> {
                    CancelOrderDialogFragment.Builder(requireContext(), action.order)
                            .show(childFragmentManager, CANCEL_ORDER_DIALOG_TAG)

                    true
                }

                is OrderListAction.NavigateCompleteOrder -> {
                    // The remote config switch chooses between a proof-of-delivery signature flow
                    // and a plain confirm dialog.
                    if (AppSession.remoteConfig.isUsePodSignature) {
                        val task = action.order.deliveryTask
                        // Only parcels currently out for delivery are offered, each paired with a
                        // COMPLETED target status, in a single group tied to the order's pickup
                        // task.
                        val parcels = task.parcels.filter { it.parcelStatus.type == DeliveryStatus.OUT_FOR_DELIVERY }
                        val parcelItems = parcels.map { DeliveryItem(it, ParcelStatus(DeliveryStatus.COMPLETED)) }
                        val groups = ArrayList<ParcelGroup>()
                        groups.add(ParcelGroup(action.order.pickupTask, parcelItems))
                        // Request code 1000 is matched in onActivityResult to redraw the row when
                        // proof of delivery is cancelled.
                        openPod(groups, action.order.deliveryTask, 1000)
                    }
                    else {
                        // Confirming sends CompleteOrder from onDialogResult; dismissing redraws
                        // the row.
                        BaseDialogFragment.Builder(requireContext())
                                .setTitle(R.string.vt__order_list__complete_order_confirm__title)
                                .setMessage(R.string.vt__order_list__complete_order_confirm__msg)
                                .setPositiveButton(R.string.vt__order_list__complete_order_confirm__proceed)
                                .setNegativeButton(R.string.vt__order_list__complete_order_confirm__cancel)
                                .setArguments(Bundle().also { args ->
                                    args.putParcelable(EXTRA_ORDER, action.order)
                                })
                                .show(childFragmentManager, COMPLETE_CONFIRM_DIALOG_TAG)
                    }

                    true
                }

                is OrderListAction.ShowRunSheetDetail -> {
                    stateStorage.state.subState?.selectedRunSheet?.let {
                        showRunSheetDetail(it.runSheetId)
                    }

                    // After local navigation these commands also go to the base handler, whose
                    // result is returned.
                    super.handle(action)
                }

                is OrderListAction.ShowRunSheetCompleted -> {
                    stateStorage.state.subState?.selectedRunSheet?.let {
                        showRunSheetCompleted(it.runSheetId)
                    }

                    super.handle(action)
                }

                else -> {
                    super.handle(action)
                }
            }
        }
    }
}
