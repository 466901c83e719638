/*
 * Shows a list of run sheets, lets the user pick one, and returns the chosen id to the caller
 * through sendResult. The Builder packs the preselected id, theme and cancelable flag into the
 * fragment arguments. onCreate reads the preselected id back and gives it to the adapter.
 * onViewCreated then reads the cached run sheets on the database looper and fills the list on the
 * main thread. Picking a row returns RESULT_OK with the id, the close button returns
 * RESULT_CANCELED, and onDismiss disposes any load that is still running.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.teltedex.sdk.core.model.RunSheet
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.ids
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.layouts
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.DividerItemDecoration2
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * RunSheet select dialog for BulkShipment.
 *
 */
class RunSheetSelectDialog : BaseDialogFragment() {

    /**
     * Made with the fragment and set up in onCreate, before any view exists, so the click handler
     * and highlighted id are ready when the list binds.
     */
    private val adapter = RunSheetAdapter()
    /**
     * Stays null when no run sheet was preselected; it is then neither highlighted nor scrolled
     * to.
     */
    private var selectedRunSheetId: String? = null

    /**
     * Kept so onDismiss can stop the load if the dialog closes before the run sheets arrive.
     */
    private var loadDisposable: Disposable? = null

    override fun onCreate(onSavedInstanceState: Bundle?) {
        super.onCreate(onSavedInstanceState)
        // The Builder writes this key only for a non-null id, so a missing key gives null here.
        selectedRunSheetId = arguments?.getString(EXTRA_SELECTED_RUN_SHEET_ID, null)
        adapter.setOnItemClick(::onRunSheetSelected)
        adapter.setSelectedRunSheetId(selectedRunSheetId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(layouts.vt__order_list__runsheet_select_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Closing sends RESULT_CANCELED with no result bundle, so callers get no run sheet id in
        // that case.
        view!!.findViewById<Button>(ids.btn_close).setOnClickListener {
            sendResult(Activity.RESULT_CANCELED)
            dismiss()
        }

        // Setup list view
        view.findViewById<RecyclerView>(ids.list).layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(ids.list).addItemDecoration(DividerItemDecoration2(context, DividerItemDecoration.VERTICAL, false, false))
        view.findViewById<RecyclerView>(ids.list).adapter = adapter

        view.findViewById<ProgressBar>(ids.progress_bar).visibility = View.VISIBLE
        // The list stays hidden behind the progress bar until the run sheets are read on the
        // database looper; only the completion callback, back on the main thread, fills the adapter
        // and swaps them.
        loadDisposable = Single.fromCallable { AppSession.runSheetCacheData.runSheets }
                .subscribeOn(AndroidSchedulers.from(AppSession.databaseLooper))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { runSheets ->
                    adapter.setRunSheets(runSheets)
                    if (selectedRunSheetId != null) {
                        // The index comes from the adapter after the load has filled it.
                        val index = adapter.indexOfRunSheet(selectedRunSheetId!!) // could be -1 if notfound
                        // An index of -1 means the id is not in the loaded list, so nothing
                        // scrolls; a match in the third row gives 2.
                        if (index > -1) {
                            view.findViewById<RecyclerView>(ids.list).scrollToPosition(index)
                        }
                    }
                    view.findViewById<ProgressBar>(ids.progress_bar).visibility = View.GONE
                    view.findViewById<RecyclerView>(ids.list).visibility = View.VISIBLE
                }
    }

    /**
     * Replies with the same key the dialog was opened with, plus KEY_WHICH set to BUTTON_POSITIVE,
     * and then dismisses itself.
     */
    private fun onRunSheetSelected(runSheet: RunSheet) {
        val result = Bundle().apply {
            putString(EXTRA_SELECTED_RUN_SHEET_ID, runSheet.runSheetId)
            putInt(KEY_WHICH, DialogInterface.BUTTON_POSITIVE)
        }
        sendResult(Activity.RESULT_OK, result)
        dismiss()
    }


    override fun onDismiss(dialog: DialogInterface?) {
        // Disposing here keeps the load callback from filling the adapter or touching views after
        // the dialog is gone.
        if (loadDisposable != null) {
            if (!loadDisposable!!.isDisposed) loadDisposable!!.dispose()
        }
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Resolves the theme once, when the Builder is made; cancelable is always true for dialogs
     * built here.
     */
    class Builder(context: Context, private val selectedRunSheetId: String?, themeResId: Int = 0) {
        private var extras: Bundle? = null
        private val theme = BaseDialogFragment.resolveTheme(context, themeResId)
        private val cancelable = true

        private fun buildArguments(): Bundle {
            return Bundle().apply {
                putBoolean(KEY_CANCELABLE, cancelable)
                putInt(KEY_THEME, theme)
                if (selectedRunSheetId != null) {
                    putString(EXTRA_SELECTED_RUN_SHEET_ID, selectedRunSheetId)
                }
            }
        }

        /**
         * Only makes and configures the fragment; show() also adds it through the FragmentManager.
         */
        fun newInstance(): RunSheetSelectDialog {
            val fragment = RunSheetSelectDialog()
            fragment.arguments = buildArguments()
            return fragment
        }

        fun show(manager: FragmentManager, tag: String?): RunSheetSelectDialog {
            val fragment = newInstance()
            fragment.show(manager, tag)
            return fragment
        }
    }

    companion object {
        /**
         * Prefixed by UiHelper.withUiPackage; used both for the argument in and for the result
         * out.
         */
        @JvmField
        val EXTRA_SELECTED_RUN_SHEET_ID = UiHelper.withUiPackage("EXTRA_SELECTED_RUN_SHEET_ID")
    }
}
