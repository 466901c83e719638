/*
 * Runs a screen for reordering the orders of one run sheet on an MVI base: events from actions()
 * go to ReorderPresenter2, and changes in the shared StateStore drive the progress bar, the
 * content frame and the error layout. The reorder UI itself is a ReorderView2 placed into the
 * content frame, and navigation commands reach the fragment through ReorderActionHandler. While
 * resumed, a local broadcast receiver reports deletion of the shown run sheet, and each resume
 * after the first asks for a check that it still exists. Back presses go to the reorder view
 * first, then to a discard-changes dialog whose positive answer finishes the activity.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.core.VroongTmsError.ErrorCategory
import com.teltedex.sdk.core.VroongTmsError.ErrorType
import com.teltedex.sdk.core.VroongTmsException
import com.teltedex.sdk.core.internal.RunSheetDeleteService
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentNavigator
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.mvi.ActionDispatcher
import com.teltedex.sdk.ui.common.component.mvi.FragmentActionHandler
import com.teltedex.sdk.ui.common.component.mvi.MviFragment
import com.teltedex.sdk.ui.common.component.state.GlobalState
import com.teltedex.sdk.ui.common.component.state.StateStore
import com.teltedex.sdk.ui.common.component.state.UiEvent.UiCommand
import com.teltedex.sdk.ui.common.error.CommonExceptionHandler
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

open class RunSheetReorderFragment : MviFragment<ReorderPageState, ReorderContract.Presenter>(), ReorderContract.View2 {
    /**
     * Events sent before the presenter subscribes are lost, since a PublishSubject does not
     * replay; onResume pushes CheckRunSheetRemoved through it.
     */
    private val uiActionSubject = PublishSubject.create<ReorderPageEvent>()
    /**
     * Lazy because the fragment has no context at construction; it is first read in onResume.
     */
    private val localBroadcastManagerLazy = lazy { LocalBroadcastManager.getInstance(context) }

    public override fun actions(): Observable<ReorderPageEvent> {
        // Every subscriber first gets a LoadRunSheet for the run sheet id from createViewState, so the
        // initial load needs no separate trigger. This requires the sub state to be set when
        // actions() is first called.
        return uiActionSubject.startWith(ReorderPageEvent.LoadRunSheet(stateStorage.state.subState!!.runSheetId))
    }

    /**
     * The id comes from the arguments built by createArguments; arguments must be set before this
     * runs.
     */
    override fun createViewState(savedInstanceState: Bundle?) =
            ReorderPageState(arguments.getString(runSheetIdExtraKey))

    override fun createPresenter(storage: StateStore<GlobalState<ReorderPageState>>,
                                 exceptionHandler: CommonExceptionHandler,
                                 actionDispatcher: ActionDispatcher?): ReorderContract.Presenter =
            ReorderPresenter2(this, storage, exceptionHandler, actionDispatcher)

    /**
     * Routes navigation commands from the view and presenter to the fragment, see
     * ReorderActionHandler.
     */
    override fun createViewModelProvider(): ActionDispatcher {
        return ReorderActionHandler()
    }

    /**
     * The container must be non-null here; the layout is inflated without attaching so the base
     * class can place it.
     */
    override fun createContentView(inflater: LayoutInflater?,
                                   container: ViewGroup?,
                                   savedInstanceState: Bundle?) = inflater?.inflate(R.layout.vt__reorder_page, container!!, false)

    /**
     * Binds the loading flag, the run sheet and the error of the sub state to the view.
     */
    override fun createStateSubscriber() =
            super.createStateSubscriber()
                    .watchCurrentValue({ it.subState?.loading }, this::onLoadingChanged)
                    .watchValue({ it.subState?.reorder?.runSheet }, this::onRunSheetChanged)
                    .watchValue({ it.subState?.error }, this::onErrorChanged)

    /**
     * Both views sit inside global_content_frame and are bound in onViewCreated; onErrorChanged
     * needs them set.
     */
    private lateinit var errorLayout: View
    private lateinit var errorMessage: TextView

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Preconditions.checkNotNull(view, "view")

        errorLayout = view!!
                .findViewById<FrameLayout>(R.id.global_content_frame)
                .findViewById<View>(R.id.error_layout)

        errorMessage = view
                .findViewById<FrameLayout>(R.id.global_content_frame)
                .findViewById<TextView>(R.id.error_message)

        // Built here because it needs the state store, exception handler and action dispatcher
        // from the base class, which the view shares with the presenter.
        reorderView = ReorderView2(context, stateStorage, exceptionHandler, viewModelProvider)
        reorderView.attachFragment(this)

        // Clearing first keeps exactly one child in the content frame when the view is recreated.
        view.findViewById<FrameLayout>(R.id.content)
                .removeAllViews()
        view.findViewById<FrameLayout>(R.id.content)
                .addView(reorderView as View, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private lateinit var reorderView: ReorderView2

    override fun onDialogResult(tag: String, which: Int, extra: Bundle?) {
        // Counts as positive only when both the which argument and the "which" value in extra are
        // BUTTON_POSITIVE; a null extra counts as not positive.
        val isPositiveAction = which == DialogInterface.BUTTON_POSITIVE && extra != null &&
                (extra.getInt("which") == DialogInterface.BUTTON_POSITIVE)
        if (tag == hasChangeDialogTag && isPositiveAction) {
            // Only the discard-change dialog finishes here; results for every tag still go on to
            // the reorder view and super below.
            activity?.takeIf { !it.isFinishing }?.finish()
        }

        reorderView.onDialogResult(tag, which, extra)
        super.onDialogResult(tag, which, extra)
    }

    /**
     * A broadcast for another run sheet or without the id extra is ignored; a match is reported as
     * a SERVER RUN_SHEET_NOT_FOUND error through the exception handler.
     */
    private val runSheetDeleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val runSheetId = intent?.getStringExtra(RunSheetDeleteService.extraRunsheetId)
            if (stateStorage.state.subState?.runSheetId == runSheetId && runSheetId != null) {
                exceptionHandler.handle(VroongTmsException(ErrorCategory.SERVER, ErrorType.RUN_SHEET_NOT_FOUND, null))
            }
        }
    }

    /**
     * The first resume skips the removal check because actions() already starts with LoadRunSheet.
     */
    private var firstResume = true
    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so deletions are heard only while the
        // fragment is resumed.
        localBroadcastManager.registerReceiver(runSheetDeleteReceiver, IntentFilter(RunSheetDeleteService.actionRunSheetDeleted))

        if (firstResume) {
            firstResume = false
        } else if (!exceptionHandler.runSheetHandler.dialogShowing) {
            stateStorage.state.subState?.runSheetId?.let {
                uiActionSubject.onNext(ReorderPageEvent.CheckRunSheetRemoved(it))
            }
        }
    }

    override fun onPause() {
        localBroadcastManager.unregisterReceiver(runSheetDeleteReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        reorderView.destroy()
        super.onDestroy()
    }

    /**
     * Returns true when the back press is consumed; the discard dialog is considered only if the
     * reorder view did not consume it.
     */
    fun onBackPressedHandled(): Boolean {
        return reorderView.handleBackPress() || discardChangesIfNeeded()
    }

    /**
     * A missing sub state or reorder counts as no change, so back proceeds normally.
     */
    fun discardChangesIfNeeded(): Boolean {
        if (stateStorage.state.subState?.reorder?.hasChange == true) {
            showDiscardChangeDialog()
            return true
        }
        return false
    }

    /**
     * Open so subclasses can navigate differently; does nothing unless the session navigator is a
     * BulkShipmentNavigator.
     */
    protected open fun openOrderPicker(runSheetId: String, orderId: String) {
        (AppSession.navigator as? BulkShipmentNavigator)?.startOrder(this@RunSheetReorderFragment,
                runSheetId, orderId)
    }

    /**
     * Requires the fragment view to exist when the loading value is delivered.
     */
    private fun onLoadingChanged(loading: Boolean) {
        view!!.findViewById<ProgressBar>(R.id.progress_bar)
                .setVisibility(if (loading) View.VISIBLE else View.GONE)
    }

    /**
     * Content stays hidden while no run sheet is loaded.
     */
    private fun onRunSheetChanged(runSheet: RunSheet?) {
        view!!.findViewById<FrameLayout>(R.id.content)
                .setVisibility(if (runSheet == null) View.GONE else View.VISIBLE)
    }

    /**
     * A VroongTmsException without a message shows the text for its error type; any other
     * throwable is prefixed, so an exception with message "timeout" shows "Error occurred
     * timeout".
     */
    private fun onErrorChanged(curr: Throwable?) {
        if (curr != null) {
            errorLayout.setVisibility(View.VISIBLE)
            errorMessage.text = if (curr is VroongTmsException) {
                if (curr.message.isNullOrEmpty()) {
                    DisplayTexts.errorMessage(context, curr.error.type)
                } else {
                    curr.message
                }
            } else {
                "Error occurred " + curr.message
            }
        } else {
            errorLayout.setVisibility(View.GONE)
            errorMessage.text = null
        }
    }

    /**
     * Back and to-list commands show a confirm dialog and return true without calling super;
     * finish and order-detail commands fall through to super.handle.
     */
    inner private class ReorderActionHandler : FragmentActionHandler(this@RunSheetReorderFragment) {
        override fun handle(action: UiCommand): Boolean {
            when (action) {
                is ReorderActions.NavigateBackAction -> {
                    reorderView.showResetConfirm(childFragmentManager)
                    return true
                }
                is ReorderActions.NavigateToListAction -> {
                    reorderView.showReorderConfirm(childFragmentManager)
                    return true
                }
                is ReorderActions.NavigateFinishReorder -> {
                    finishWithResult(action.changed)
                }
                is ReorderActions.NavigateOrderDetail -> {
                    // Nothing opens while the sub state is null.
                    stateStorage.state.subState?.let { openOrderPicker(it.runSheetId, action.orderId) }
                }
            }
            return super.handle(action)
        }

    }

    /**
     * The tag lets onDialogResult recognise this dialog; since it is cancelable, dismissing it
     * leaves the activity open.
     */
    private fun showDiscardChangeDialog() {
        BaseDialogFragment.Builder(context)
                .setTitle(R.string.vt__reorder__discard_change_confirm_dialog__title)
                .setMessage(R.string.vt__reorder__discard_change_confirm_dialog__msg)
                .setPositiveButton(R.string.vt__reorder__discard_change_confirm_dialog__ok)
                .setNegativeButton(R.string.vt__reorder__discard_change_confirm_dialog__cancel)
                .setCancelable(true)
                .show(childFragmentManager, hasChangeDialogTag)
    }

    /**
     * Sets RESULT_OK when the order changed, otherwise RESULT_CANCELED; does nothing if the
     * activity is gone or already finishing.
     */
    private fun finishWithResult(isChanged: Boolean) {
        (activity as Activity?)?.takeIf { !it.isFinishing }?.also {
            it.setResult(if (isChanged) Activity.RESULT_OK else Activity.RESULT_CANCELED)
            it.finish()
        }
    }


    private val localBroadcastManager by localBroadcastManagerLazy

    companion object {
        /**
         * Both keys get the UI package prefix from UiHelper.withUiPackage.
         */
        private val runSheetIdExtraKey: String = UiHelper.withUiPackage("EXTRA_RUNSHEET_ID")
        private val hasChangeDialogTag: String = UiHelper.withUiPackage("TAG_HAS_CHANGE_DIALOG")

        /**
         * Uses the same key createViewState reads, so a fragment must get its arguments from here.
         */
        fun createArguments(runSheetId: String) = Bundle().also { it.putString(runSheetIdExtraKey, runSheetId) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
