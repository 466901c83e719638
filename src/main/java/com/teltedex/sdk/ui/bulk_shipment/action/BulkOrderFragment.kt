/*
 * Shows one order of a run sheet (address, recipient, time window, status and a list of parcels to
 * mark completed or cancelled) and turns user input into Action values. Button clicks feed
 * actions2, which first emits a Refresh. Swipe refreshes, parcel toggles, dialog results and
 * resume checks are pushed through actionSubject, which is merged into the same stream.
 * createPresenter hands the state store, exception handler and action handler to OrderPresenter,
 * and the watchers in createStateSubscriber re-bind the views from OrderState fields. Navigation
 * commands come back through OrderActionHandler, which opens dialogs or other screens; dialog
 * choices return through onDialogResult.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.support.v4.widget.RxSwipeRefreshLayout
import com.jakewharton.rxbinding2.view.RxView
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.TmsComponent
import com.teltedex.sdk.core.VroongTmsError
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.internal.RunSheetDeleteService
import com.teltedex.sdk.core.model.Address
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Order
import com.teltedex.sdk.core.model.OrderStatus
import com.teltedex.sdk.core.model.DeliveryStatus
import com.teltedex.sdk.core.model.ParcelStatus
import com.teltedex.sdk.core.model.ResolutionPayload
import com.teltedex.sdk.core.model.Task
import com.teltedex.sdk.core.model.TaskStatus
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentNavigator
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.cancel.ParcelCancelDialog
import com.teltedex.sdk.ui.bulk_shipment.cancel.ParcelCancelDialog2
import com.teltedex.sdk.ui.common.DividerItemDecoration2 as ListDividerDecoration
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher as ActionHandler
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore as StateStorage
import com.teltedex.sdk.ui.common.component.state.StateObserverList as StateSubscriber
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand
import com.teltedex.sdk.ui.common.component.recipient.AlternativeRecipients as ParcelGroup
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler as ExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.setVisible
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.vt__order.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.GregorianCalendar
import java.util.HashMap
import java.util.Locale

/**
 * Declared open together with the open hooks navigateToCallScreen, navigateToDelivery and
 * bindOrder, so a subclass can change where calls and completions lead and add its own order
 * bindings.
 */
open class BulkOrderFragment : MviFragment<OrderState, CancelCompleteContract.Presenter>(), TmsComponent,
        CancelCompleteContract.View2, ParcelViewHolder.ActionListener, BaseDialogFragment.TagCallback {

    /**
     * Argument keys and dialog tags all pass through withUiPackage. onDialogResult tells dialogs
     * apart only by comparing these tags, so each tag must stay distinct.
     */
    companion object {
        private val runSheetIdKey = withUiPackage("EXTRA_RUNSHEET_ID")
        private val orderIdKey = withUiPackage("EXTRA_ORDER_ID")
        private val taskIdKey = withUiPackage("EXTRA_TASK_ID")
        /**
         * These two keys are not fragment arguments. They key the extras bundle of the SMS
         * suggestion dialog and are read back from that dialog's result data.
         */
        private val phoneNumberKey = withUiPackage("EXTRA_PHONE_NUMBER")

        private val cancelOrderDialogTag = withUiPackage("CANCEL_ORDER_DIALOG")
        private val completeConfirmDialogTag = withUiPackage("TAG_COMPLETE_CONFIRM_DIALOG")
        private val cancelCodeSelectorTag = withUiPackage("CANCEL_CODE_SELECTOR")
        private val etcCancelReasonDialogTag = withUiPackage("ETC_CANCEL_REASON_DIALOG")
        private val smsSuggestionDialogTag = withUiPackage("SMS_SUGGESTION_DIALOG")

        /**
         * Only the run sheet id and order id are stored. createViewState reads them back and
         * dereferences arguments with !!, so the bundle must be set before the view state is
         * created.
         */
        fun createArguments(runSheetId: String, orderId: String): Bundle {
            val bundle = Bundle()
            bundle.putString(runSheetIdKey, runSheetId)
            bundle.putString(orderIdKey, orderId)
            return bundle
        }
    }

    private lateinit var adapter: ParcelActionAdapter
    private lateinit var errorMessage: TextView
    private lateinit var errorLayout: View

    /**
     * Lazy, so requireContext runs on first use in onResume, when the fragment is attached.
     */
    private val localBroadcastManager: LocalBroadcastManager by lazy {
        LocalBroadcastManager.getInstance(requireContext())
    }

    /**
     * 24-hour format in the default locale, e.g. 14:05. Used for the requested time window, the
     * estimated arrival and the completion time.
     */
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    /**
     * Carries actions that do not come straight from button clicks: swipe refreshes, parcel
     * toggles, dialog results, submissions and the run-sheet check on resume.
     */
    private val actionSubject = PublishSubject.create<Action>()

    /**
     * Makes the first onResume skip the run-sheet removal check, so the check only runs when the
     * fragment comes back after a pause.
     */
    private var firstResume: Boolean = true

    /**
     * Built lazily on first access because RxView.clicks needs the synthetic views to exist.
     * startWith puts a Refresh for the run sheet and order held in the state ahead of every other
     * action. It uses !! on subState, so the view state must exist by then.
     */
    override val actions2: Observable<Action> by lazy {
        Observable.merge<Action>(
                RxView.clicks(btn_order_submit).map { Action.Dismiss() },
                RxView.clicks(btn_nav).map { Action.Close() },
                RxView.clicks(btn_call).flatMap {
                    // The call button emits CallPhone only when the delivery task has a client
                    // phone. Otherwise the click becomes an empty stream and is dropped.
                    stateStorage.state.subState?.deliveryTask?.client?.phone?.let {
                        Observable.just<Action>(Action.CallPhone(it))
                    } ?: Observable.empty<Action>()
                },
                RxView.clicks(btn_sms).flatMap {
                    // SMS needs both the task id and the phone number. If either is missing, the
                    // click emits nothing.
                    val state = stateStorage.state.subState
                    val taskId = state?.deliveryTask?.taskId
                    val number = state?.deliveryTask?.client?.phone
                    if (taskId != null && number != null) {
                        Observable.just<Action>(Action.SendSms(taskId, number))
                    } else {
                        Observable.empty<Action>()
                    }
                }
        ).mergeWith(actionSubject)
                .startWith(Action.Refresh(stateStorage.state.subState!!.runSheetId, stateStorage.state.subState!!.orderId))
    }

    // Reports the run sheet as missing when the run sheet shown here gets deleted
    private val runSheetDeletedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra gives null. The null check below means a null id never matches the
            // shown run sheet.
            val runSheetId = intent?.getStringExtra(RunSheetDeleteService.extraRunsheetId)

            if (stateStorage.state.subState?.runSheetId == runSheetId && runSheetId != null) {
                // Routes the removal through the common exception handler as a server-side
                // RUN_SHEET_NOT_FOUND error, with no cause attached.
                exceptionHandler.handle(VroongTmsException(VroongTmsError.ErrorCategory.SERVER, VroongTmsError.ErrorType.RUN_SHEET_NOT_FOUND, null))
            }
        }
    }

    /**
     * Builds the initial state from the two ids stored by createArguments. The order itself is not
     * loaded here.
     */
    override fun createViewState(savedInstanceState: Bundle?): OrderState {
        val runSheetId = arguments!!.getString(runSheetIdKey)
        val orderId = arguments!!.getString(orderIdKey)
        return OrderState(runSheetId, orderId)
    }

    /**
     * Supplies the handler that turns navigation commands into dialogs and screen changes for this
     * fragment.
     */
    override fun createViewModelProvider(): ActionHandler {
        return OrderActionHandler()
    }

    override fun createPresenter(storage: StateStorage<GlobalState<OrderState>>,
                                 exceptionHandler: ExceptionHandler,
                                 actionHandler: ActionHandler?): CancelCompleteContract.Presenter {
        // The fragment passes itself as the presenter's view.
        return OrderPresenter(this, stateStorage, exceptionHandler, actionHandler)
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns null when no inflater is given. Otherwise it inflates without attaching, and the
        // container only supplies layout params.
        return inflater?.inflate(R.layout.vt__order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Preconditions.checkNotNull(view, "view")
        view!!

        // The adapter gets this fragment as its ActionListener, so parcel toggles and error taps
        // come back through onCompleteToggled, onCancelToggled and onErrorClick.
        adapter = ParcelActionAdapter(this)
        order_parcel_list.adapter = adapter
        order_parcel_list.layoutManager = LinearLayoutManager(context)
        order_parcel_list.addItemDecoration(ListDividerDecoration(context, 1, false, false))
        order_parcel_list.isNestedScrollingEnabled = false
        // With no item animator, parcel list updates from onParcelActonListChanged appear without
        // change animations.
        order_parcel_list.itemAnimator = null

        // The ids are read from the state at each swipe, not once when the view is created.
        val refreshes = RxSwipeRefreshLayout.refreshes(refresh_layout)
                .map { Action.Refresh(stateStorage.state.subState!!.runSheetId, stateStorage.state.subState!!.orderId) }
        // Each swipe Refresh goes through applyGlobalTransform before reaching actionSubject,
        // where it joins actions2.
        refreshes.compose<Action.Refresh> {
            applyGlobalTransform(it)
        }.subscribe(actionSubject::onNext)

        refresh_layout.setColorSchemeResources(R.color.vt__refresh_indicator)

        // The error views live inside refresh_layout. They must be assigned here, before
        // onErrorChanged first runs, because both are lateinit.
        errorLayout = refresh_layout.findViewById<View>(R.id.error_layout)
        errorMessage = errorLayout.findViewById(R.id.error_message)
    }

    /**
     * Re-binds the address of the current delivery task when the global address type changes.
     * Nothing happens while no delivery task is loaded.
     */
    private fun onGlobalAddressTypeChanged(addressType: Int) {
        stateStorage.state.subState?.deliveryTask?.let { deliveryTask ->
            bindAddress(deliveryTask.location.address)
        }
    }

    /**
     * The handler signatures show what each watcher passes. onOrderContentChanged gets the
     * previous and current order, onOrderChangedInternal gets the global state plus the order, and
     * onErrorChanged takes a nullable Throwable, so a cleared error also reaches it.
     */
    override fun createStateSubscriber(): StateSubscriber<GlobalState<OrderState>> {
        return super.createStateSubscriber()
                .watchIgnoringState({ it.subState?.order }, this::onOrderContentChanged)
                .watchCurrent({ it.subState?.order }, this::onOrderChangedInternal)
                .watchCurrentValue({ it.subState?.allCompleted }, this::onAllInputChanged)
                .watchCurrentValue({ it.subState?.allHaveReason }, this::onAllCancelChanged)
                .watchCurrentValue({ it.subState?.parcelActions }, this::onParcelActonListChanged)
                .watchCurrentValue({ it.subState?.loading }, this::onLoadingChanged)
                .watchValue({ it.subState?.error }, this::onErrorChanged)
                .watchCurrentValue({ it.addressType }, this::onGlobalAddressTypeChanged)
    }

    override fun onResume() {
        super.onResume()

        // Registered here and removed in onPause, so run-sheet deletions are only heard while the
        // fragment is resumed.
        localBroadcastManager.registerReceiver(runSheetDeletedReceiver, IntentFilter(RunSheetDeleteService.actionRunSheetDeleted))

        // The first resume only clears the flag. Later resumes send CheckRunSheetRemoved for the
        // current run sheet, unless the exception handler is already showing a dialog.
        if (firstResume) {
            firstResume = false
        } else if (!exceptionHandler.dialogShowing) {
            stateStorage.state.subState?.runSheetId?.let {
                actionSubject.onNext(Action.CheckRunSheetRemoved(it))
            }
        }
    }

    override fun onPause() {
        // Unregisters before calling super, mirroring the registration after super in onResume.
        localBroadcastManager.unregisterReceiver(runSheetDeletedReceiver)
        super.onPause()
    }

    /**
     * Only works when the session navigator is a BulkShipmentNavigator. With any other navigator
     * nothing starts, and no result with requestCode arrives.
     */
    protected open fun navigateToCallScreen(taskId: String, phoneNumber: String, requestCode: Int) {
        (AppSession.navigator as? BulkShipmentNavigator)?.startCallActivity(this, taskId, phoneNumber, requestCode)
    }

    /**
     * Opens the recipient picker with the parcel groups. Its result returns to onActivityResult
     * under the given request code.
     */
    protected open fun navigateToDelivery(groups: List<ParcelGroup>, deliveryTask: Task, requestCode: Int) {
        AppSession.navigator.openRecipientPicker(this, groups, deliveryTask, requestCode)
    }

    private fun onAllInputChanged(allInput: Boolean) {
        // Submit stays disabled until the state reports allCompleted.
        btn_order_submit.isEnabled = allInput
    }

    /**
     * allHaveReason decides the submit style. True gives the cancel label, background and text
     * color; false gives the complete set.
     */
    private fun onAllCancelChanged(allCanceled: Boolean) {
        btn_order_submit.setText(if (allCanceled) R.string.vt__order__submit__cancel else R.string.vt__order__submit__complete)
        if (allCanceled) {
            btn_order_submit.setBackgroundResource(R.drawable.vt__order__submit_btn__bg__cancel)
            btn_order_submit.setTextColor(ContextCompat.getColor(requireContext(), R.color.vt__order__submit_btn__text__cancel))
        } else {
            btn_order_submit.setBackgroundResource(R.drawable.vt__order__submit_btn__bg__complete)
            btn_order_submit.setTextColor(ContextCompat.getColor(requireContext(), R.color.vt__order__submit_btn__text__complete))
        }
    }

    /**
     * Visibility changes only when the first order arrives (null to non-null) or when the order is
     * cleared. Switching from one order to another leaves it as it is. onErrorChanged also toggles
     * content_frame.
     */
    private fun onOrderContentChanged(prev: Order?, curr: Order?) {
        if (prev == null && curr != null) {
            content_frame.visibility = View.VISIBLE
        } else if (curr == null) {
            content_frame.visibility = View.GONE
        }
    }

    /**
     * Re-binds every order view from the current order and the position index held in the state.
     * Nothing happens when there is no sub-state.
     */
    protected fun onOrderChangedInternal(global: GlobalState<OrderState>, curr: Order) {
        val data = global.subState ?: return
        val index = data.index

        // The order must contain a DELIVERY task, or the !! throws.
        val deliveryTask = curr.tasks.firstOrNull { it.taskType == TaskType.DELIVERY }!!

        order_number.text = curr.orderExternalId

        bindAddress(deliveryTask.location.address)

        receiver_name.text = deliveryTask.client.name

        val description = deliveryTask.description
        // A null or empty description hides the whole description frame.
        if (description.isNullOrEmpty()) {
            description_frame.visibility = View.GONE
        } else {
            description_frame.visibility = View.VISIBLE
            this.description.text = deliveryTask.description
        }

        // An active delivery task shows a one-based index (index 0 shows "1"), the navigation and
        // submit buttons and the in-progress time block. Otherwise only the completed time block
        // is shown.
        val actionable = deliveryTask.taskStatus.isActive
        order_index.text = if (actionable) (index + 1).toString() else null
        order_index.setVisible(actionable)
        order_index_divider.setVisible(actionable)
        btn_nav.setVisible(actionable)
        btn_order_submit_frame.setVisible(actionable)

        time_block_inprogress.setVisible(actionable)
        time_block_completed.setVisible(!actionable)

        if (actionable) {
            val timeWindow = deliveryTask.timeWindow
            // Shows the formatted time window range, or "-" when the task has none.
            req_time.text = if (timeWindow != null) timeWindow.formatRange(timeFormat) else "-"
            arrival_time.text = timeFormat.format(deliveryTask.estimatedArrivalAt)

            bindOverTime(deliveryTask)
            bindRemainTime(deliveryTask)
        } else {
            val completedAt = deliveryTask.completedAt
            // Shows the completion time, or "-" when the task has not recorded one.
            process_time.text = if (completedAt != null) timeFormat.format(completedAt) else "-"
        }

        // Only the order at index 0 counts as in progress for coloring and labeling.
        bindStatus(index, curr.status, deliveryTask.taskStatus, index == 0)

        bindOrder(curr)
    }

    /**
     * No-op hook, called after all built-in bindings so subclasses can bind extra order fields.
     */
    protected open fun bindOrder(order: Order) {}

    /**
     * Street goes on the first line. Building and postal code are added only when non-empty, then
     * joined with ", ": building "A" and code "12345" give "A, 12345". With neither, the detail
     * line is an empty string.
     */
    private fun bindAddress(address: Address) {
        base_address.text = address.street

        val detailAddress = ArrayList<String>().also {
            if (!StringUtils.isEmpty(address.building)) {
                it.add(address.building!!)
            }

            if (!StringUtils.isEmpty(address.postalCode)) {
                it.add(address.postalCode)
            }
        }.let {
            TextUtils.join(", ", it)
        }

        detail_address.text = detailAddress
    }

    /**
     * Lateness is measured against the completion time, or against now when the task is not
     * completed. Integer division truncates: 90 s late gives +1 minute, and 59 s gives 0, which
     * hides the label. So does a negative value.
     */
    private fun bindOverTime(deliveryTask: Task) {
        val reservedArrivalTime = deliveryTask.estimatedArrivalAt.time
        val completedTime =
                if (deliveryTask.completedAt == null)
                    GregorianCalendar.getInstance().timeInMillis
                else
                    deliveryTask.completedAt!!.time

        val millisOver = completedTime - reservedArrivalTime
        val minutesOver = (millisOver / (1000 * 60)).toInt()

        if (minutesOver > 0) {
            over_time.visibility = View.VISIBLE
            over_time.text = "+${resources.getQuantityString(R.plurals.vt__minutes__short, minutesOver, minutesOver)}"
        } else {
            over_time.visibility = View.GONE
        }
    }

    /**
     * Minutes left until the estimated arrival, truncated. 150 s ahead gives 2 minutes. Under a
     * minute, or past the arrival, hides the label, as does an inactive task.
     */
    private fun bindRemainTime(deliveryTask: Task) {
        val visible: Boolean
        val text: String?

        val reservedArrivalTime = deliveryTask.estimatedArrivalAt

        val actionable = deliveryTask.taskStatus.isActive

        if (actionable) {
            val current = GregorianCalendar.getInstance().time
            val minutesRemain = ((reservedArrivalTime.time - current.time) / (1000 * 60)).toInt()

            if (minutesRemain > 0) {
                val remainTimeText = resources.getQuantityString(R.plurals.vt__minutes__long, minutesRemain, minutesRemain)
                text = String.format(getString(R.string.vt__order__task__remain_time), remainTimeText)
                visible = actionable
            } else {
                visible = false
                text = null
            }
        } else {
            visible = false
            text = null
        }

        order_arrival_remain_time.text = text
        order_arrival_remain_time.setVisible(visible)
    }

    /**
     * Cancelled and completed statuses get their own colors. Any other status is colored as
     * processing when inProgress, and as pending otherwise.
     */
    private fun bindStatus(index: Int, runSheetStatus: OrderStatus, orderStatus: OrderStatus, inProgress: Boolean) {
        order_number.setTextColor(ContextCompat.getColor(requireContext(), when (runSheetStatus) {
            OrderStatus.CANCELLED -> R.color.vt__order__order_number__cancelled
            OrderStatus.COMPLETED -> R.color.vt__order__order_number__completed
            else -> if (inProgress) R.color.vt__order__order_number__processing else R.color.vt__order__order_number__pending
        }))

        // An active order that is not in progress shows its delivery position as an ordinal: index
        // 2 uses the ordinal for 3. Other orders show the status label. The text is upper-cased,
        // and a null label leaves the text null.
        val statusLabel = if (orderStatus.isActive && !inProgress) {
            String.format(getString(R.string.vt__order__delivery_index), DisplayTexts.getOrdinalString(index + 1))
        } else {
            DisplayTexts.orderStatusLabel(requireContext(), runSheetStatus)
        }
        order_status.text = statusLabel?.toUpperCase()

        order_status.setTextColor(ContextCompat.getColor(requireContext(), when (runSheetStatus) {
            OrderStatus.CANCELLED -> R.color.vt__order__order_status__cancelled
            OrderStatus.COMPLETED -> R.color.vt__order__order_status__completed
            else -> if (inProgress) R.color.vt__order__order_status__processing else R.color.vt__order__order_status__pending
        }))
    }

    private fun onParcelActonListChanged(actions: List<ParcelAction>) {
        // Hands the whole list to the adapter on each change of parcelActions.
        adapter.updateParcelActions(actions)
    }

    override fun onCompleteToggled(action: ParcelAction, checked: Boolean) {
        // Each toggle forwards only the parcel id and the new checked value.
        actionSubject.onNext(Action.CheckParcelComplete(action.parcel.id, checked))
    }

    override fun onCancelToggled(action: ParcelAction, checked: Boolean) {
        actionSubject.onNext(Action.CheckParcelCancel(action.parcel.id, checked))
    }

    override fun onErrorClick(action: ParcelAction) {
        // Tapping a parcel's error area asks for its cancel detail. The resulting navigation
        // command is handled by showCancelDetail in OrderActionHandler.
        actionSubject.onNext(Action.ClickParcelCancelDetail(action.parcel.id))
    }

    private fun onLoadingChanged(loading: Boolean) {
        // Writes isRefreshing only when it differs from the spinner's current state.
        if (refresh_layout.isRefreshing != loading) {
            refresh_layout.isRefreshing = loading
        }
    }

    /**
     * For a VroongTmsException without a message, the text falls back to the one for its error
     * type. Any error text is appended on a second line in parentheses after the generic message,
     * and the content is hidden until the error clears.
     */
    private fun onErrorChanged(curr: Throwable?) {
        if (curr != null) {
            errorLayout.visibility = View.VISIBLE
            val errorText = if (curr is VroongTmsException) {
                curr.message ?: DisplayTexts.errorMessage(requireContext(), curr.error.type)
            } else {
                curr.message
            }
            val errorMessageValue = getString(R.string.vt__order_list__error_message)
            errorMessage.text = if (!TextUtils.isEmpty(errorText)) "$errorMessageValue\n($errorText)" else errorMessageValue
            content_frame.visibility = View.GONE
        } else {
            errorLayout.visibility = View.GONE
            errorMessage.text = null
            content_frame.visibility = View.VISIBLE
        }
    }

    /**
     * ACTION_CALL places the call directly rather than opening the dialer, which Android only
     * allows with the CALL_PHONE permission. The call is started in a new task.
     */
    private fun dial(phone: String) {
        val uri = Uri.fromParts("tel", phone, null)
        val intent = Intent(Intent.ACTION_CALL, uri)
        startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * With callOnSms set, the call screen opens with request code 1001, and its OK result finishes
     * the host activity. Otherwise an sms: URI is opened with ACTION_VIEW.
     */
    private fun sendSms(taskId: String, phone: String) {
        if (AppSession.options.callOnSms) {
            navigateToCallScreen(taskId, phone, 1001)
        } else {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.fromParts("sms", phone, null))
            startActivity(intent)
        }
    }

    /**
     * Builds a google.navigation URI from the task's coordinates and limits the intent to the
     * Google Maps package.
     */
    private fun startNavigation(deliveryTask: Task) {
        val coordinate = deliveryTask.location.latLng
        val uri = Uri.parse("google.navigation:q=${coordinate.latitude},${coordinate.longitude}")
        val intent = Intent(Intent.ACTION_VIEW, uri).apply {
            `package` = "com.google.android.apps.maps"
        }
        startActivity(intent)
    }

    /**
     * Opens the cancel code selector pre-filled with the parcel's current code and reason. The
     * choice comes back to onDialogResult under cancelCodeSelectorTag.
     */
    private fun showCancelCodeSelector(parcelId: String) {
        findParcel(parcelId)?.also { (order, parcelAction) ->
            if (order != null && parcelAction != null) {
                ParcelCancelDialog2.Builder(requireContext(),
                        order.id,
                        TaskType.DELIVERY,
                        parcelAction.parcel)
                        .withCancelCode(parcelAction.cancelCode, parcelAction.cancelReason)
                        .show(childFragmentManager, cancelCodeSelectorTag)
            }
        }
    }

    /**
     * Acts only on a parcel that already has a cancel code. An ETC code with a reason opens the
     * reason dialog and passes isDone. A non-ETC code opens the selector, but only when the parcel
     * is done. Any other case shows nothing.
     */
    private fun showCancelDetail(parcelId: String) {
        findParcel(parcelId)?.also { (order, parcelAction) ->
            if (order != null && parcelAction != null && parcelAction.cancelCode != null) {

                val etc = parcelAction.cancelCode == CancelReason.PICKUP__ETC || parcelAction.cancelCode == CancelReason.DELIVERY__ETC

                if (etc && parcelAction.cancelReason != null) {
                    ParcelCancelDialog.Builder(requireContext(),
                            order.id,
                            parcelAction.parcel,
                            parcelAction.cancelCode,
                            parcelAction.cancelReason,
                            parcelAction.isDone)
                            .show(childFragmentManager, etcCancelReasonDialogTag)

                } else if (!etc && parcelAction.isDone) {
                    ParcelCancelDialog2.Builder(requireContext(),
                            order.id,
                            TaskType.DELIVERY,
                            parcelAction.parcel)
                            .withCancelCode(parcelAction.cancelCode, parcelAction.cancelReason)
                            .show(childFragmentManager, cancelCodeSelectorTag)
                }
            }
        }
    }

    /**
     * Returns null only when there is no sub-state. Otherwise the pair may hold a null order or a
     * null parcel action, so callers check both.
     */
    private fun findParcel(parcelId: String): Pair<Order?, ParcelAction?>? {
        val state = stateStorage.state.subState ?: return null

        val order = state.order
        val parcel = state.parcelActions.firstOrNull { it.parcel.id == parcelId }

        return Pair(order, parcel)
    }

    /**
     * Results that are not a positive press only matter for the SMS suggestion dialog, where they
     * fall back to NavigateDefault. A positive press is routed by dialog tag.
     */
    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        super.onDialogResult(tag, resultCode, data)

        // Only a positive button press counts as a confirmation
        val positive = resultCode == Activity.RESULT_OK && data != null && data.getInt("which") == DialogInterface.BUTTON_POSITIVE
        if (!positive) {
            if (tag == smsSuggestionDialogTag) {
                viewModelProvider?.handle(BulkShipmentAction.NavigateDefault())
            }
        } else if (tag == cancelOrderDialogTag) {
            submitCancel()
        } else if (tag == completeConfirmDialogTag) {
            submitComplete()
        } else if (tag == cancelCodeSelectorTag) {
            // data is non-null here because a positive result requires it.
            val parcelId = data!!.getString(ParcelCancelDialog2.parcelIdKey)
            // The cancel code arrives as an index into CancelReason.values(). Reordering the enum
            // constants changes which code is picked.
            val cancelCode = CancelReason.values()[data.getInt(ParcelCancelDialog2.cancelCodeKey)]
            // The extra reason may be null. It is forwarded as is with the parcel id and the code.
            val reason = data.getString(ParcelCancelDialog2.cancelExtraReasonKey)
            actionSubject.onNext(Action.SetParcelCancelCode(parcelId, cancelCode, reason))
        } else if (tag == etcCancelReasonDialogTag) {
            // The reason dialog returns the same three values under its own keys, and they produce
            // the same SetParcelCancelCode action.
            val parcelId = data!!.getString(ParcelCancelDialog.parcelIdKey)
            val cancelCode = CancelReason.values()[data.getInt(ParcelCancelDialog.cancelCodeKey)]
            val reason = data.getString(ParcelCancelDialog.cancelReasonKey)
            actionSubject.onNext(Action.SetParcelCancelCode(parcelId, cancelCode, reason))
        } else if (tag == smsSuggestionDialogTag) {
            // Reads back the task id and phone stored in the dialog's extras by
            // NavigateSmsSuggestion. Both must be in the result data, or the !! throws.
            val taskId = data!!.getString(taskIdKey)!!
            val phoneNumber = data.getString(phoneNumberKey)!!
            sendSms(taskId, phoneNumber)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // 1000: started on order completion, 1001: started for SMS
        if ((requestCode == 1000 || requestCode == 1001) && resultCode == Activity.RESULT_OK) {
            // Marks the host activity's result as OK before finishing it, so the caller sees the
            // order as handled.
            activity!!.setResult(Activity.RESULT_OK)
            activity!!.finish()
        }
    }

    /**
     * Requires a delivery task and allCompleted. It then sends CancelOrder with the per-parcel
     * payload and the client phone.
     */
    private fun submitCancel() {
        val orderState = stateStorage.state.subState
        if (orderState != null && orderState.deliveryTask != null && orderState.allCompleted) {
            val taskId = orderState.deliveryTask.taskId
            val runSheetState = buildRunSheetState(orderState.parcelActions)
            val phoneNumber = orderState.deliveryTask.client.phone

            actionSubject.onNext(Action.CancelOrder(taskId, runSheetState, phoneNumber))
        }
    }

    /**
     * Same checks as submitCancel, but it sends CompleteOrder.
     */
    private fun submitComplete() {
        val orderState = stateStorage.state.subState
        if (orderState != null && orderState.deliveryTask != null && orderState.allCompleted) {
            val taskId = orderState.deliveryTask.taskId
            val runSheetState = buildRunSheetState(orderState.parcelActions)
            val phoneNumber = orderState.deliveryTask.client.phone

            actionSubject.onNext(Action.CompleteOrder(taskId, runSheetState, phoneNumber))
        }
    }

    /**
     * Builds a map from parcel id to status, skipping parcels that are not done. A completed
     * parcel maps to COMPLETED. A done parcel that is not completed needs a cancel code, or this
     * throws. For example, one completed, one cancelled with a code and one untouched parcel give
     * a two-entry map.
     */
    private fun buildRunSheetState(parcelActions: List<ParcelAction>): ResolutionPayload {
        val deliveries = HashMap<String, ParcelStatus>()

        parcelActions.forEach { parcelAction ->
            if (parcelAction.isDone) {
                val status = if (parcelAction.completed) DeliveryStatus.COMPLETED else {
                    if (parcelAction.cancelCode == null) {
                        throw IllegalStateException("Parcel action has no input")
                    }

                    DeliveryStatus.CANCELLED
                }

                deliveries.put(
                        parcelAction.parcel.id,
                        ParcelStatus(
                                status,
                                parcelAction.cancelCode,
                                parcelAction.cancelReason
                        )
                )
            }
        }

        return ResolutionPayload(deliveries)
    }

    /**
     * Returns true for commands it fully handles. Others, and some handled ones, also go through
     * FragmentActionHandler, whose result is returned.
     */
    private inner class OrderActionHandler : FragmentActionHandler(this@BulkOrderFragment) {

        override fun handle(action: UiCommand): Boolean {
            return when (action) {
                is BulkShipmentAction.NavigateCancelCodeSelection -> {
                    showCancelCodeSelector(action.parcelId)
                    true
                }
                is BulkShipmentAction.NavigateCancelDetail -> {
                    showCancelDetail(action.parcelId)
                    true
                }
                is BulkShipmentAction.NavigateBack -> {
                    // Starts turn-by-turn navigation to the delivery location when a delivery task
                    // exists, then still lets the base handler process the command.
                    stateStorage.state.subState?.order?.tasks
                            ?.firstOrNull { it.taskType == TaskType.DELIVERY }
                            ?.let { startNavigation(it) }
                    super.handle(action)
                }
                is BulkShipmentAction.NavigateCall -> {
                    // A null number is ignored, but the command still counts as handled.
                    if (action.number != null) {
                        dial(action.number)
                    }
                    true
                }
                is BulkShipmentAction.NavigateSms -> {
                    sendSms(action.taskId, action.number)
                    true
                }
                is BulkShipmentAction.NavigateSmsSuggestion -> {
                    // Shows the SMS suggestion dialog with the task id and phone in its extras.
                    // Both answers come back to onDialogResult under smsSuggestionDialogTag.
                    val builder = BaseDialogFragment.Builder(this@BulkOrderFragment.context)
                            .setTitle(R.string.vt__sms_suggestion__title)
                            .setMessage(R.string.vt__sms_suggestion__msg)
                            .setPositiveButton(R.string.vt__sms_suggestion__ok)
                            .setNegativeButton(R.string.vt__sms_suggestion__cancel)
                    val extras = Bundle()
                    extras.putString(taskIdKey, action.taskId)
                    extras.putString(phoneNumberKey, action.phoneNumber)
                    builder.setArguments(extras).show(this@BulkOrderFragment.childFragmentManager, smsSuggestionDialogTag)
                    true
                }
                is BulkShipmentAction.NavigateOrderComplete -> {
                    // Preference order is: call screen when callOnComplete is set, then the
                    // recipient picker when POD signature is enabled, otherwise a confirmation
                    // dialog whose positive answer runs submitComplete.
                    if (AppSession.options.callOnComplete) {
                        navigateToCallScreen(action.deliveryTask.taskId, action.deliveryTask.client.phone, 1000)
                        true
                    } else if (AppSession.remoteConfig.isUsePodSignature) {
                        // With POD enabled, the proof-of-delivery screen (request code 1000) takes the groups.
                        navigateToDelivery(action.groups, action.deliveryTask, 1000)
                        true
                    } else {
                        BaseDialogFragment.Builder(this@BulkOrderFragment.context)
                                .setTitle(R.string.vt__order__complete_dialog__title)
                                .setMessage(R.string.vt__order__complete_dialog__msg)
                                .setPositiveButton(R.string.vt__order__complete_dialog__ok)
                                .setNegativeButton(R.string.vt__order__complete_dialog__cancel)
                                .show(this@BulkOrderFragment.childFragmentManager, completeConfirmDialogTag)
                        // After showing the confirmation dialog, the base handler's result is
                        // returned instead of true.
                        super.handle(action)
                    }
                }
                is BulkShipmentAction.NavigateHome -> {
                    // Asks for confirmation before cancelling. A positive answer reaches
                    // submitCancel through cancelOrderDialogTag.
                    BaseDialogFragment.Builder(this@BulkOrderFragment.context)
                            .setTitle(R.string.vt__order__cancel_dialog__title)
                            .setMessage(R.string.vt__order__cancel_dialog__msg)
                            .setNegativeButton(R.string.vt__order__cancel_dialog__cancel)
                            .setPositiveButton(R.string.vt__order__cancel_dialog__ok)
                            .show(this@BulkOrderFragment.childFragmentManager, cancelOrderDialogTag)
                    true
                }
                is BulkShipmentAction.NavigateDefault -> {
                    // Sets the host activity's result to OK before the base handler processes the
                    // command.
                    this@BulkOrderFragment.activity!!.setResult(Activity.RESULT_OK)
                    super.handle(action)
                }
                else -> {
                    super.handle(action)
                }
            }
        }
    }
}
