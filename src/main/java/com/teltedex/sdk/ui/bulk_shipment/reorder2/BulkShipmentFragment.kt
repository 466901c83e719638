/*
 * Hosts two MVI views over one ShipmentState store: a reorder view and a process view, stacked in
 * the same FrameLayout. The process view is added last and is shown only while process.visible is
 * true. Commands go out through commandSubject, starting with LoadRunSheet for the run sheet id in
 * the arguments. UI commands given to ShipmentActionHandler open dialogs or emit further commands.
 * Dialog answers come back through onDialogResult and are routed by tag to this fragment, the
 * process view or the reorder view, while the progress and error overlays follow the store
 * directly.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.cancel.ParcelCancelDialog2
import com.teltedex.sdk.ui.bulk_shipment.event.ShipmentAction as ProcessAction
import com.teltedex.sdk.ui.bulk_shipment.event.ShipmentProcessView
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderActions
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderView.Companion.REORDER_CONFIRM_DIALOG_KEY
import com.teltedex.sdk.ui.bulk_shipment.reorder.ReorderView.Companion.RESET_CONFIRM_DIALOG_KEY
import com.teltedex.sdk.ui.bulk_shipment.reorder2.reorder.ReorderView
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateObserverList
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The shipment screen of a run sheet: first the reorder step (ReorderView), then the loading step
 * (ShipmentProcessView), both over one ShipmentState.
 */
open class BulkShipmentFragment : MviFragment<ShipmentState, ReorderContract.ReorderPresenterContract>(),
    ReorderContract.ReorderView {

    companion object {
        private val runSheetIdKey: String = UiHelper.withUiPackage("EXTRA_RUNSHEET_ID")
        private val cancelCodeDialogTag: String = UiHelper.withUiPackage("TAG_CANCEL_CODE_DIALOG")
        private val hasChangeDialogTag: String = UiHelper.withUiPackage("TAG_HAS_CHANGE_DIALOG")

        /**
         * The run sheet id is stored under the same key that createViewState reads back.
         */
        fun createArguments(runSheetId: String) = Bundle().also { it.putString(runSheetIdKey, runSheetId) }
    }

    private val commandSubject = PublishSubject.create<ShipmentCommand>()

    private lateinit var reorderView: ReorderView
    private lateinit var processView: ShipmentProcessView

    override fun actions(): Observable<ShipmentCommand> =
        commandSubject.startWith(ShipmentCommand.LoadRunSheet(stateStorage.state.subState!!.runSheetId))

    /**
     * The arguments are read as they are, so the fragment must be created with createArguments.
     */
    override fun createViewState(savedInstanceState: Bundle?) = ShipmentState(arguments.getString(runSheetIdKey))

    override fun createPresenter(stateStorage: StateStore<GlobalState<ShipmentState>>,
                                 exceptionHandler: CommonExceptionHandler,
                                 viewModelProvider: ActionDispatcher?): ReorderContract.ReorderPresenterContract =
        ReorderPresenter(this, stateStorage, exceptionHandler, viewModelProvider)

    /**
     * Supplies ShipmentActionHandler as this fragment's ActionDispatcher.
     */
    override fun createViewModelProvider(): ActionDispatcher = ShipmentActionHandler()

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater?.inflate(R.layout.vt__reorder_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views share this fragment's store, exception handler and dispatcher, so they read
        // and write the same ShipmentState. The reorder view requires the dispatcher to be
        // non-null.
        reorderView = ReorderView(requireContext(), stateStorage, exceptionHandler, viewModelProvider!!)
        reorderView.attachFragment(this)
        processView = ShipmentProcessView(requireContext(), stateStorage, exceptionHandler, viewModelProvider)
        processView.attachFragment(this)

        val content = view.findViewById<FrameLayout>(R.id.content)
        // Whatever the layout put in content is cleared first. processView is added after
        // reorderView, so it draws above it when visible.
        content.removeAllViews()
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        content.addView(reorderView, params)
        content.addView(processView, params)
    }

    /**
     * The fragment itself handles only these three values: loading, process visibility and error.
     */
    override fun createStateSubscriber(): StateObserverList<GlobalState<ShipmentState>> =
        super.createStateSubscriber()
            .watchCurrentValue({ it.subState?.loading }, ::onLoadingChanged)
            .watchCurrentValue({ it.subState?.process?.visible }) { processView.visibility = if (it) View.VISIBLE else View.GONE }
            .watchValue({ it.subState?.error }, ::onErrorChanged)

    private fun onLoadingChanged(loading: Boolean) {
        view!!.findViewById<ProgressBar>(R.id.progress_bar).visibility = if (loading) View.VISIBLE else View.GONE
    }

    private fun onErrorChanged(error: Throwable?) {
        val errorLayout = view!!.findViewById<View>(R.id.error_layout)
        val errorMessage = view!!.findViewById<TextView>(R.id.error_message)
        if (error != null) {
            errorLayout.visibility = View.VISIBLE
            // The message is chosen in this order: the exception's own non-empty message, then a
            // text for its error type, and for any other throwable a generic prefix followed by
            // its message.
            errorMessage.text = if (error is VroongTmsException && !error.message.isNullOrEmpty()) {
                error.message
            } else if (error is VroongTmsException) {
                DisplayTexts.errorMessage(requireContext(), error.error.type)
            } else {
                "Error occurred " + error.message
            }
        } else {
            // A null error hides the layout and clears the old message.
            errorLayout.visibility = View.GONE
            errorMessage.text = null
        }
    }

    /**
     * On the loading step, back returns to the reorder step. On the reorder step the reorder view
     * closes its panels first.
     */
    fun onBackPressed(): Boolean {
        // On the loading step, back is always consumed.
        if (stateStorage.state.subState?.process?.visible == true) {
            commandSubject.onNext(ShipmentCommand.Retry())
            return true
        }
        // The calls short-circuit, so the discard dialog is considered only when the reorder view
        // had nothing open. A result of false lets the caller handle back itself.
        return reorderView.handleBackPress() || discardChangesIfNeeded()
    }

    /**
     * With unsaved changes, this shows a cancellable confirm dialog and consumes back; a positive
     * answer later finishes the activity. Without changes it shows nothing and returns false.
     */
    fun discardChangesIfNeeded(): Boolean {
        if (stateStorage.state.subState?.reorder?.hasChange == true) {
            BaseDialogFragment.Builder(requireContext())
                .setTitle(R.string.vt__reorder__discard_change_confirm_dialog__title)
                .setMessage(R.string.vt__reorder__discard_change_confirm_dialog__msg)
                .setPositiveButton(R.string.vt__reorder__discard_change_confirm_dialog__ok)
                .setNegativeButton(R.string.vt__reorder__discard_change_confirm_dialog__cancel)
                .setCancelable(true)
                .show(childFragmentManager, hasChangeDialogTag)
            return true
        }
        return false
    }

    override fun onDialogResult(tag: String, resultCode: Int, data: Bundle?) {
        // A missing bundle counts as not positive.
        val positive = data?.getInt(BaseDialogFragment.KEY_WHICH) == DialogInterface.BUTTON_POSITIVE
        when (tag) {
            // finish is skipped when the activity is gone or already finishing.
            hasChangeDialogTag -> if (positive) activity?.takeIf { !it.isFinishing }?.finish()
            // The cancel code arrives as an index into CancelReason.values(). An index outside
            // that range throws.
            cancelCodeDialogTag -> if (positive && data != null) {
                commandSubject.onNext(ShipmentCommand.SetCancelCode(
                    orderId = data.getString(ParcelCancelDialog2.orderIdKey),
                    parcelId = data.getString(ParcelCancelDialog2.parcelIdKey),
                    cancelCode = CancelReason.values()[data.getInt(ParcelCancelDialog2.cancelCodeKey)],
                    cancelReason = data.getString(ParcelCancelDialog2.cancelExtraReasonKey)))
            }
            ShipmentProcessView.confirmDialogTag -> processView.onDialogResult(tag, resultCode, data)
            // The reset and reorder tags are the constants of the reorder package's ReorderView,
            // but they are handled by the reorder2 ReorderView held here.
            RESET_CONFIRM_DIALOG_KEY, REORDER_CONFIRM_DIALOG_KEY -> reorderView.onDialogResult(tag, resultCode, data)
        }
        // super runs for every tag, whether it was handled above or not.
        super.onDialogResult(tag, resultCode, data)
    }

    override fun onDestroy() {
        // The reorder view's map is destroyed before the fragment itself.
        reorderView.destroy()
        super.onDestroy()
    }

    private fun showCancelCodeDialog(orderId: String, parcelId: String) {
        // Does nothing if the order or the parcel is no longer in the process list.
        val order = stateStorage.state.subState?.process?.list?.firstOrNull { it.order.orderId == orderId } ?: return
        val action = order.parcelActions.firstOrNull { it.parcel.id == parcelId } ?: return
        // The dialog is prefilled with the parcel's current cancel code and reason.
        ParcelCancelDialog2.Builder(requireContext(), orderId, order.order.pickupTask.taskType, action.parcel)
            .withCancelCode(action.cancelCode, action.cancelReason)
            .show(childFragmentManager, cancelCodeDialogTag)
    }

    /**
     * The loading step's confirm dialog counts the orders and parcels being loaded against the
     * totals.
     */
    private fun showConfirmDialog() {
        val list = stateStorage.state.subState?.process?.list ?: return
        // Worked example: 3 orders, one of them all cancelled, with 5 parcels of which 4 are
        // completed, give an order count of 2 of 3 and a parcel count of 4 of 5.
        val parcels = list.flatMap { it.parcelActions }
        ConfirmDialogFragment.Builder(requireContext(),
            orderTotal = list.size,
            orderCount = list.count { !it.allCancelled },
            parcelTotal = parcels.size,
            parcelCount = parcels.count { it.completed })
            .show(childFragmentManager, ShipmentProcessView.confirmDialogTag)
    }

    /**
     * An inner class, so it can reach this fragment's views, subject and store. Commands not
     * matched here go to FragmentActionHandler.
     */
    private inner class ShipmentActionHandler : FragmentActionHandler(this@BulkShipmentFragment) {
        override fun handle(action: UiCommand): Boolean {
            when (action) {
                is ReorderActions.NavigateBackAction -> {
                    // The answer comes back under RESET_CONFIRM_DIALOG_KEY and is forwarded to the
                    // reorder view.
                    reorderView.showResetConfirm(childFragmentManager)
                    return true
                }
                is ReorderActions.NavigateToListAction -> {
                    reorderView.showReorderConfirm(childFragmentManager)
                    return true
                }
                // The reorder step is over: go on to the loading step.
                is ReorderActions.NavigateFinishReorder -> {
                    commandSubject.onNext(ShipmentCommand.Reset())
                    return true
                }
                is ProcessAction.NavigateMap -> {
                    // Without a sub state nothing opens, but the command still counts as handled.
                    stateStorage.state.subState?.let { AppSession.navigator.map(this@BulkShipmentFragment, it.runSheetId, action.orderId) }
                    return true
                }
                is ProcessAction.NavigateCancelCodeSelect -> {
                    showCancelCodeDialog(action.orderId, action.parcelId)
                    return true
                }
                is ProcessAction.NavigateCancelDetail -> {
                    // Both cancel commands open the same cancel code dialog.
                    showCancelCodeDialog(action.orderId, action.parcelId)
                    return true
                }
                is ProcessAction.NavigateBack -> {
                    // Back from the loading step opens the confirm dialog with the counts rather
                    // than leaving.
                    showConfirmDialog()
                    return true
                }
            }
            return super.handle(action)
        }
    }
}
