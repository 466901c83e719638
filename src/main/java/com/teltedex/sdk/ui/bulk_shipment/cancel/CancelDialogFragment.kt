/*
 * Shows a dialog in which the user picks why an order's task is cancelled, and returns the choice
 * through finishWithResult. The Builder packs the theme, cancelable flag and TaskPair into
 * arguments. onCreate reads the TaskPair back and picks the pickup or delivery reason list, and
 * onViewCreated wires the list, the free-text field and the submit button. The state field
 * switches between the reason list and a text form shown for the ETC reasons, and back press in
 * that form returns to the list instead of closing. Results carry the reason's ordinal and, for
 * ETC, the typed text.
 */
package com.teltedex.sdk.ui.bulk_shipment.cancel

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.teltedex.sdk.core.Preconditions
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.model.TaskPair
import com.teltedex.sdk.ui.common.DividerItemDecoration2
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.component.cancel.BaseCancelCodeAdapter
import com.teltedex.sdk.ui.common.metrics.UiHelper

class CancelDialogFragment : BaseDialogFragment() {
    /**
     * Holds STATE_LIST or STATE_ETC. Only returnFromEtcForm reads it, so it decides whether back
     * press closes the dialog.
     */
    private var state: Int = STATE_LIST
    private lateinit var adapter: BaseCancelCodeAdapter
    private lateinit var order: TaskPair

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment has no arguments, so instances should come from Builder.build or
        // Builder.show, which always set EXTRA_ORDER.
        order = getArguments()!!.getParcelable(EXTRA_ORDER)
        Preconditions.checkNotNull(order!!, "indexedOrder")
        val args=Bundle()
        args.putParcelable(EXTRA_ORDER, order)
        putExtras(args)
        // Any task type other than PICKUP or DELIVERY gets an empty array, so the list shows no
        // rows and nothing can be chosen.
        val cancelCodes =
                when (order.deliveryTask.taskType) {
                    TaskType.PICKUP -> CancelReason.pickupReasons
                    TaskType.DELIVERY -> CancelReason.deliveryReasons
                    else -> arrayOf<CancelReason>()
                }

        this.adapter = CancelCodeAdapter(cancelCodes, this::onCancelCodeSelected)
    }

    /**
     * While the ETC form is shown, back press returns to the list; otherwise the dialog handles
     * back as usual.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = object : Dialog(activity!!, theme) {
        override fun onBackPressed() {
            // 기타 양식에서 backkey로 목록으로 돌아가기 처리
            if (!returnFromEtcForm()) { /** call super if we don't process  */
                super.onBackPressed()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater?.inflate(BulkShipmentResources.layout.vt__order_cancel_dialog, container, false)

    /**
     * The view is null once it has been destroyed, so the keyboard is hidden only while the text
     * field still exists.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        var reason = view?.findViewById<EditText>(BulkShipmentResources.id.cancel_reason)
        if (reason != null) hideKeyboard(reason)
        super.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(BulkShipmentResources.id.order_number).text = order.deliveryTask.orderExtId

        // 기타 취소사유 입력에 따라 제출 버튼 활성화 처리
        requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Submit is enabled only while the field holds text. For example, typing "x" enables
            // it, and deleting it disables it again.
            override fun afterTextChanged(s: Editable) {
                requireView().findViewById<Button>(BulkShipmentResources.id.btn_submit).isEnabled = !StringUtils.isEmpty(s)
            }
        })

        // 기타 취소사유 제출 처리
        requireView().findViewById<Button>(BulkShipmentResources.id.btn_submit).setOnClickListener({
            val reason = requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason).text
            if (!StringUtils.isEmpty(reason)) {
                submitExtraReason(reason.toString())
            }
        })

        requireView().findViewById<RecyclerView>(BulkShipmentResources.id.list).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(BulkShipmentResources.id.list).addItemDecoration(DividerItemDecoration2(context, LinearLayoutManager.VERTICAL, false, false))

        // The adapter already exists from onCreate, and it calls onCancelCodeSelected when a row
        // is chosen.
        requireView().findViewById<RecyclerView>(BulkShipmentResources.id.list).adapter = adapter

        // Every new view starts in the list state with an empty, hidden form.
        showCancelList()
    }

    // 기타 양식 -> 목록
    private fun returnFromEtcForm(): Boolean {
        // Returns true only when the form was showing and has been swapped for the list, which
        // tells the back handler to consume the press.
        if (state == STATE_ETC) {
            adapter.setSelected(null)
            showCancelList()
            return true
        }
        return false
    }

    // 기타가 아닌 항목은 바로 결과 전달, 기타 항목은 입력 양식 표시
    private fun onCancelCodeSelected(cancelCode: CancelReason) {
        // Both ETC values open the form. Choosing DELIVERY__ETC clears the selection and shows the
        // text field, while any other reason finishes the dialog at once with only its code.
        if (cancelCode == CancelReason.PICKUP__ETC || cancelCode == CancelReason.DELIVERY__ETC) {
            adapter.setSelected(null)
            adapter.notifyDataSetChanged()
            showEtcForm()
        } else {
            val data = Bundle()
            // The code is sent as its enum ordinal, so reordering CancelReason changes what
            // receivers decode.
            data.putInt(EXTRA_CANCEL_CODE, cancelCode.ordinal)
            finishWithResult(DialogInterface.BUTTON_POSITIVE, data)
        }
    }

    // 기타 취소사유 결과 전달
    private fun submitExtraReason(reason: String) {
        val data = Bundle()
        // The ETC code comes from the task type, not from the row tapped, so any type other than
        // PICKUP sends DELIVERY__ETC.
        data.putInt(EXTRA_CANCEL_CODE, if (order.deliveryTask.taskType == TaskType.PICKUP) CancelReason.PICKUP__ETC.ordinal else CancelReason.DELIVERY__ETC.ordinal)
        data.putString(EXTRA_CANCEL_REASON, reason)
        finishWithResult(DialogInterface.BUTTON_POSITIVE, data)
    }

    // 기본 취소 항목 보여주기
    private fun showCancelList() {
        state = STATE_LIST
        requireView().findViewById<RecyclerView>(BulkShipmentResources.id.list).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(BulkShipmentResources.id.etc_form).visibility = View.GONE
        requireView().findViewById<Button>(BulkShipmentResources.id.btn_submit).isEnabled = false
        // Setting null text fires afterTextChanged with an empty value, which keeps submit
        // disabled.
        requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason).setText(null)

        var reason = requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason)
        hideKeyboard(reason)
    }

    // 기타 양식 보여주기
    private fun showEtcForm() {
        val reason = requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason)
        // The lambda is registered before the form is made visible below. It returns true once the
        // form is visible, focused and the keyboard requested, and false while the form is still
        // hidden.
        UiHelper.onGlobalLayoutUntil(reason, { // 기타 양식이 보이게 되면 포커스를 주고 키보드 표시
            if (requireView().findViewById<LinearLayout>(BulkShipmentResources.id.etc_form).visibility == View.VISIBLE) {
                requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason).requestFocus()
                showKeyboard(reason)
                return@onGlobalLayoutUntil true
            }
            return@onGlobalLayoutUntil false
        })

        // From here on, back press returns to the list rather than closing the dialog.
        state = STATE_ETC
        requireView().findViewById<RecyclerView>(BulkShipmentResources.id.list).visibility = View.GONE
        requireView().findViewById<LinearLayout>(BulkShipmentResources.id.etc_form).visibility = View.VISIBLE
        requireView().findViewById<Button>(BulkShipmentResources.id.btn_submit).isEnabled = false
        requireView().findViewById<EditText>(BulkShipmentResources.id.cancel_reason).setText(null)
    }

    // 키보드 보여주기
    private fun showKeyboard(v: View) {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as not explicitly asked for by the user.
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
    }

    // 키보드 안보여주기
    private fun hideKeyboard(v: View) {
        val imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags of 0 set neither HIDE_IMPLICIT_ONLY nor HIDE_NOT_ALWAYS, so hiding is not limited
        // to implicitly shown keyboards.
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Throws instead of returning null, so a view lookup made before the view exists or after it
     * is destroyed fails at once.
     */
    private fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * The theme is resolved once through BaseDialogFragment.resolveTheme, and the two-argument
     * constructor passes 0 for it. The cancelable flag is always true.
     */
    class Builder(context: Context, theme: Int, private val order: TaskPair) {
        private val theme: Int = BaseDialogFragment.resolveTheme(context, theme)
        private val cancelable: Boolean = true
        constructor(context: Context, order: TaskPair) :this(context, 0, order) {

        }

        // onCreate requires EXTRA_ORDER, and the base class reads the cancelable and theme keys.
        private fun buildArguments(): Bundle {
            val args = Bundle()
            args.putBoolean(BaseDialogFragment.KEY_CANCELABLE, cancelable)
            args.putInt(BaseDialogFragment.KEY_THEME, theme)
            args.putParcelable(EXTRA_ORDER, order)
            return args
        }

        fun build(): CancelDialogFragment {
            val f = CancelDialogFragment()
            f.arguments = buildArguments()
            return f
        }

        // Builds and shows the dialog in one step, returning the fragment so the caller can keep a
        // reference.
        fun show(fragmentManager: FragmentManager, tag: String): CancelDialogFragment {
            val f = build()
            f.show(fragmentManager, tag)
            return f
        }
    }

    companion object {
        @JvmField
        val EXTRA_ORDER = UiHelper.withUiPackage("EXTRA_ORDER")

        /**
         * Result keys: EXTRA_CANCEL_CODE holds a CancelReason ordinal, and EXTRA_CANCEL_REASON
         * holds the typed text, which is set only for ETC results.
         */
        @JvmField
        val EXTRA_CANCEL_CODE = "cancel_code"
        @JvmField
        val EXTRA_CANCEL_REASON = "cancel_extra_reason"

        /**
         * The values of the state field, checked by returnFromEtcForm.
         */
        private val STATE_LIST = 0
        private val STATE_ETC = 1
    }
}
