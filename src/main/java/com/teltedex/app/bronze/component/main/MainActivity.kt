/*
 * Hosts DriverStatusFragment in a drawer activity, building it from saved state on create and from
 * intent extras on each new intent. A back press first tries to close the drawer. If none was
 * open, the press enters an Rx pipeline. The pipeline checks the cached run sheets for remaining
 * tasks on the database looper and returns to the UI scheduler. If tasks remain, it shows a
 * confirm dialog. If none remain, it asks for a second press within two seconds before finishing.
 * Confirming the dialog finishes the activity through onDialogResult.
 */
package com.teltedex.app.bronze.component.main

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import com.teltedex.app.bronze.R
import com.teltedex.app.bronze.component.base.DefaultDrawerActivity
import com.teltedex.sdk.ui.common.AppSession
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class MainActivity : DefaultDrawerActivity() {
    private val backPressSubject = PublishSubject.create<Boolean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.contents_main)
        // A null bundle yields no focus ids, no run sheet and selection mode off.
        setContentFragment(R.id.fragment_container) { bundle ->
            var focusOrderIds: ArrayList<String>? = null
            var runSheetId: String? = null
            var isOrderSelectModeOn = false
            bundle?.let {
                focusOrderIds = it.getStringArrayList("focus_order_ids")
                isOrderSelectModeOn = it.getBoolean("selector_visibility")
                runSheetId = it.getString("run_sheet_id")
            }
            DriverStatusFragment.createFragment(
                focusOrderIds,
                runSheetId,
                isOrderSelectModeOn
            )
        }
        // Each press that passes the remaining-order check becomes a pair (0, now). scan passes
        // the first pair unchanged, so the first gap is now minus 0 and always shows the toast. A
        // press 1500 ms later becomes the pair (first, second) with a gap of 1500, which passes
        // the filter, and take(1) ends the stream with finish(). A 2500 ms gap only shows the
        // toast again and becomes the new previous time.
        backPressSubject
            .throttleFirst(100, TimeUnit.MILLISECONDS) // ignore presses in quick succession
            .filter { !isFinishing }
            .observeOn(AndroidSchedulers.from(AppSession.databaseLooper))
            .map { checkRemainedOrders() }
            .observeOn(uiScheduler)
            .compose { it.bind() }
            .filter { isOrderRemained ->
                if (isOrderRemained) {
                    presentRemainedOrderDialog()
                    // The press is dropped before scan, so it does not count toward the
                    // double-press timing.
                    false
                } else {
                    true
                }
            }
            .map { BackKeyPressedTimePair(0, System.currentTimeMillis()) }
            .scan { prev, curr -> BackKeyPressedTimePair(prev.curr, curr.curr) }
            .map { it.curr - it.prev }
            .doOnNext {
                if (it > 2000)
                    UiHelper.makeToast(this, R.string.app_quit__toast_message, 0).show()
            }
            .filter { it < 2000 }
            .take(1)
            .compose { it.bind() }
            .subscribe { finish() }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The bundle is ignored here: values come from the new intent, whose extras createIntent
        // writes.
        setContentFragment(R.id.fragment_container, true) { _ ->
            var focusOrderIds: ArrayList<String>? = null
            var runSheetId: String? = null
            var isOrderSelectModeOn = false
            intent?.let {
                focusOrderIds = it.getStringArrayListExtra("focus_order_ids")
                isOrderSelectModeOn = it.getBooleanExtra("selector_visibility", isOrderSelectModeOn)
                runSheetId = it.getStringExtra("run_sheet_id")
            }
            DriverStatusFragment.createFragment(
                focusOrderIds,
                runSheetId,
                isOrderSelectModeOn
            )
        }
    }

    /**
     * Builds the order list again from the current intent, so it loads afresh.
     */
    fun refresh() {
        onNewIntent(intent)
    }

    fun navigateBack() {
        // DriverStatusFragment's toolbar button calls this, so it opens the drawer instead of
        // leaving the screen.
        openDrawer()
    }

    override fun onBackPressed() {
        // Back reaches the quit pipeline only when closeDrawer returns false.
        if (!closeDrawer())
            backPressSubject.onNext(true)
    }

    /**
     * prev is the earlier press time, or 0 on the pipeline's first press.
     */
    private data class BackKeyPressedTimePair(val prev: Long, val curr: Long)

    private fun checkRemainedOrders(): Boolean {
        val tasks = AppSession.runSheetCacheData.runSheets.flatMap { it.tasks }
        /**
         * An empty cache gives false, so back can quit without the dialog.
         */
        return tasks.any { it.taskStatus.isRemaining }
    }


    private fun presentRemainedOrderDialog() {
        BaseDialogFragment.Builder(this)
            .setTitle(R.string.app_quit__remained_order_dialog__title)
            .setMessage(R.string.app_quit__remained_order_dialog__message)
            .setPositiveButton(R.string.app_quit__remained_order_dialog__confirm)
            .setNegativeButton(R.string.app_quit__remained_order_dialog__cancel)
            .setCancelable(true)
            .show(supportFragmentManager, "remained_order_dialog")
    }


    override fun onDialogResult(tag: String, which: Int, data: Bundle?) {
        // Only the positive button of the remained-order dialog, with a matching which in data,
        // finishes. Every other result goes to the base handler.
        if (which == DialogInterface.BUTTON_POSITIVE && data != null
            && data.getInt("which", -2) == DialogInterface.BUTTON_POSITIVE
            && tag == "remained_order_dialog"
        ) {
            // 미완료 주문이 있는데도 강제로 종료하려는 경우
            finish()
        } else {
            super.onDialogResult(tag, which, data)
        }
    }

    companion object {

        fun createIntent(
            context: Context,
            focusOrderIds: List<String>? = null,
            runSheetId: String? = null,
            open: Boolean = false
        ): Intent {
            return Intent(context, MainActivity::class.java).apply {
                // Together these flags reuse an existing MainActivity on top of the task and
                // deliver the intent to onNewIntent.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                focusOrderIds?.let { putExtra("focus_order_ids", ArrayList(focusOrderIds)) }
                runSheetId?.let { putExtra("run_sheet_id", it) }
                // open is stored under selector_visibility, which is read back as
                // isOrderSelectModeOn.
                putExtra("selector_visibility", open)
            }
        }
    }
}
