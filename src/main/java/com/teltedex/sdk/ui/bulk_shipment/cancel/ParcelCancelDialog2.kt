/*
 * Shows a dialog where the user picks why a parcel's pickup or delivery is cancelled, either from
 * a list of reason codes or by typing a free-text reason. The nested Builder packs the order id,
 * task type, parcel and any earlier choice into the fragment arguments. onCreate reads them back
 * and builds a CancelCodeAdapter over the reason list for that task type. The view switches
 * between two layers, the code list and the free-text form, and the state field tracks which one
 * is showing. The back button returns from the form to the list before it closes the dialog, and
 * picking a non-ETC code or submitting text ends the dialog through finishWithResult with
 * BUTTON_POSITIVE.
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
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.core.model.TaskType
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.ParcelFeatureBinder
import com.teltedex.sdk.ui.common.DividerItemDecoration2
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.UiHelper

/**
 * 배송 건 취소 Dialog
 */
class ParcelCancelDialog2 : BaseDialogFragment() {

    //region Static & Constants
    companion object {
        /**
         * State values: 0 marks the code list layer and 1 marks the free-text form layer, and
         * resetEtcState compares state against etcState.
         */
        private val defaultState = 0
        private var etcState = 1
        /**
         * Public keys for the bundles this dialog produces: cancelCodeKey and cancelExtraReasonKey
         * go in the result data, and orderIdKey and parcelIdKey go in the extras set in onCreate.
         * orderIdKey is also reused as an argument key.
         */
        @JvmField
        var cancelCodeKey = "cancel_code"
        @JvmField
        var cancelExtraReasonKey = "cancel_extra_reason"
        @JvmField
        var parcelIdKey = "parcel_id"
        @JvmField
        var orderIdKey = "order_id"

        /**
         * Argument keys used only between Builder and onCreate, each built by
         * UiHelper.withUiPackage.
         */
        private val parcelExtra = UiHelper.withUiPackage("EXTRA_PARCEL")
        private val taskTypeExtra = UiHelper.withUiPackage("EXTRA_TASK_TYPE")
        private val prevCancelCodeExtra = UiHelper.withUiPackage("EXTRA_PREV_CANCEL_CODE")
        private val prevCancelReasonExtra = UiHelper.withUiPackage("EXTRA_PREV_CANCEL_REASON")
    }
    //endregion Static & Constants

    //region Builder
    class Builder {

        /**
         * Holds the value returned by resolveTheme, which buildArguments writes under KEY_THEME.
         */
        private val requestCode: Int
        private val cancelable: Boolean

        private val parcel: Parcel2
        private val taskType: TaskType
        private val orderId: String

        /**
         * Optional earlier selection, which stays null unless withCancelCode is called.
         */
        private var cancelCode: CancelReason? = null
        private var extraReason: String? = null

        /** 테마는 Default 로 지정. **/
        constructor(context: Context, orderId: String, taskType: TaskType, parcel: Parcel2) {
            this.requestCode = resolveTheme(context, 0)
            this.cancelable = true

            this.orderId = orderId
            this.taskType = taskType
            this.parcel = parcel
        }

        /** 테마를 지정 해야 할 경우. **/
        constructor(context: Context, themeResId: Int, orderId: String, taskType: TaskType,
                    parcel: Parcel2) {
            this.requestCode = resolveTheme(context, themeResId)
            this.cancelable = true

            this.orderId = orderId
            this.taskType = taskType
            this.parcel = parcel
        }

        /**
         * A null cancelCode drops both values from the arguments, because buildArguments writes
         * the pair only when cancelCode is non-null.
         */
        fun withCancelCode(cancelCode: CancelReason?, extraReason: String?): Builder {
            this.cancelCode = cancelCode
            this.extraReason = extraReason
            return this
        }

        /* Builder */
        private fun buildArguments(): Bundle {
            val args = Bundle()

            args.putBoolean(BaseDialogFragment.KEY_CANCELABLE, cancelable)
            args.putInt(BaseDialogFragment.KEY_THEME, requestCode)

            // Enums are stored by ordinal, so onCreate must index TaskType.values() in the same
            // order, and a missing key reads back as 0.
            args.putInt(taskTypeExtra, taskType.ordinal)
            args.putString(orderIdKey, orderId)
            args.putParcelable(parcelExtra, parcel)

            // extraReason is written even for non-ETC codes, but onCreate reads it back only when
            // the restored code is PICKUP__ETC or DELIVERY__ETC.
            cancelCode?.let {
                args.putInt(prevCancelCodeExtra, it.ordinal)
                args.putString(prevCancelReasonExtra, extraReason)
            }

            return args
        }

        /* Factory Methods */
        fun create(): ParcelCancelDialog2 {
            val fragment =
                ParcelCancelDialog2()
            fragment.arguments = buildArguments()
            return fragment
        }

        /**
         * Creates a new fragment on every call and returns it so the caller can keep a reference.
         */
        fun show(fragmentManager: FragmentManager, tag: String): ParcelCancelDialog2 {
            val fragment = create()
            fragment.show(fragmentManager, tag)

            return fragment
        }
    }
    //endregion Builder

    //region  Vars
    /**
     * 레이어드 타입.
     * 시작 레이아웃(normal)과 입력 폼 레이어드가 표시되는 레이아웃(etc) 등
     * 상태에 따라 동적으로 변할수 있음.
     * state : 0(normal), 1(etc)
     */
    private var state: Int = defaultState

    /**
     * 전달 받을 Parcel(배송 건), Order Id, TaskType
     */
    private lateinit var orderId: String
    private lateinit var parcel: Parcel2
    private lateinit var taskType: TaskType

    private lateinit var adapter: CancelCodeAdapter

    /**
     * 이전 사용자가 선택한 코드. (있으면 선택해서 보여줌)
     * 기타 선택 상태로 이 code 가 넘어 오면, extraReason 의 내용을 보여줌.
     */
    private var cancelCode: CancelReason? = null
    private var extraReason: String? = null
    //endregion Vars

    //region Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must come from Builder.create: without arguments, or without an order id or
        // parcel in them, the !! operators throw here.
        val args = arguments!!

        /* Arguments */
        orderId = args.getString(orderIdKey)!!
        parcel = args.getParcelable(parcelExtra)!!
        // Records the order id and parcel id through putExtras at creation, before any reason is
        // chosen.
        putExtras(Bundle().also {
            it.putString(orderIdKey, orderId)
            it.putString(parcelIdKey, parcel.id)
        })

        args.let {
            taskType = TaskType.values()[it.getInt(taskTypeExtra, 0)]

            // 기존에 선택된 (사용자가 입력한/선택한) 값들이 있으면 저장.
            val prevCode = it.getInt(prevCancelCodeExtra, -1)
            // -1 is the default for a missing key and means no previous selection. Any other value
            // is used as an index into CancelReason.values().
            if (prevCode > -1) {
                cancelCode = CancelReason.values()[prevCode]
            }

            // extraReason is restored only for the two ETC codes and stays null for any other
            // code.
            if (cancelCode == CancelReason.PICKUP__ETC || cancelCode == CancelReason.DELIVERY__ETC) {
                extraReason = it.getString(prevCancelReasonExtra)
            }
        }

        /* Cancel Reason */
        adapter = CancelCodeAdapter(when (taskType) {
            // PICKUP and DELIVERY each get their own reason list, while any other task type gets
            // an empty list, so no codes are shown. Each tap is routed to onCancelCodeSelected.
            TaskType.PICKUP -> CancelReason.pickupReasons
            TaskType.DELIVERY -> CancelReason.deliveryReasons
            else -> arrayOf<CancelReason>()
        }) { onCancelCodeSelected(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // While the free-text form is shown, resetEtcState switches back to the code list and
        // consumes the back press. Only in the list layer does back reach super and close the
        // dialog.
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                if (!resetEtcState()) {
                    super.onBackPressed()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(BulkShipmentResources.layouts.vt__parcel_cancel_dialog, container,
                false)
    }

    /**
     * Hides the keyboard tied to the reason field before dismissing, and relies on view being
     * non-null here, since otherwise the !! throws.
     */
    override fun onDismiss(dialogInterface: DialogInterface?) {
        hideKeyboard(view!!.findViewById<View>(BulkShipmentResources.ids.cancel_reason) as EditText)
        super.onDismiss(dialogInterface)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /* 기타 사유 입력 폼 */
        view.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Keeps submit enabled only while the reason field holds text, and the setText calls
            // in other methods also pass through this watcher.
            override fun afterTextChanged(s: Editable) {
                view.findViewById<View>(BulkShipmentResources.ids.btn_submit).isEnabled = !StringUtils.isEmpty(s)
            }
        })

        view.findViewById<Button>(BulkShipmentResources.ids.btn_submit).setOnClickListener(View.OnClickListener {
            val text = view.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).text
            // Checks for empty text again on click, so a blank field never sends a custom reason.
            if (!StringUtils.isEmpty(text)) {
                sendCustomReason(text.toString())
            }
        })

        val parcelNumberView = view.findViewById<TextView>(BulkShipmentResources.ids.parcel_number)
        parcelNumberView.text = parcel.parcelNumber
        val parcelTypeView = view.findViewById<TextView>(BulkShipmentResources.ids.parcel_type)
        parcelTypeView.text = DisplayTexts.packageSizeLabel(requireContext(), parcel.parcelType)

        /* 취소 사유 코드 목록. */
        view.findViewById<RecyclerView>(BulkShipmentResources.ids.list).layoutManager = LinearLayoutManager(context)

        /** 아이템 사이 구분선 */
        view.findViewById<RecyclerView>(BulkShipmentResources.ids.list).addItemDecoration(DividerItemDecoration2(context, 1,
                false, false))

        // Marks the earlier code as selected before the adapter is attached to the list.
        if (cancelCode != null) {
            adapter.setSelected(cancelCode!!)
        }

        view.findViewById<RecyclerView>(BulkShipmentResources.ids.list).adapter = adapter

        /* 상태에 따라 보여질 Layer 가 다름. */
        if (cancelCode != CancelReason.PICKUP__ETC && cancelCode != CancelReason.DELIVERY__ETC) {
            showCodeList()
        } else {
            // Order matters here: showEtcForm clears the reason field, so the earlier text must be
            // set after it. For example, a restored DELIVERY__ETC with extraReason "box damaged"
            // leaves that text in the field, and the watcher then enables submit.
            showEtcForm()
            view.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).setText(extraReason)
        }

        val featureContainer = view.findViewById<LinearLayout>(BulkShipmentResources.ids.feature_container)
        ParcelFeatureBinder.bindParcelFeatures(requireContext(), featureContainer, parcel.features, true)

        // Copies cancelCode into a local so it can be smart-cast. The list scrolls to the restored
        // code only when the adapter reports a position for it, and an idx of -1 means no scroll.
        val selectedCode = cancelCode
        if (selectedCode != null) {
            val idx = adapter.indexOf(selectedCode)
            if (idx > -1) {
                view.findViewById<RecyclerView>(BulkShipmentResources.ids.list).scrollToPosition(idx)
            }
        }
    }
    //endregion Override Functions

    //region Inner Functions
    /**
     * 기타 폼 화면 상태를 초기 화면으로 (취소 코드 목록 보기) 바꿈.
     *
     * @return true 상태를 초기화 한경우, 아닌 경우 false
     */
    private fun resetEtcState(): Boolean {
        // Returns true only when the form layer was showing, after clearing the selection and
        // bringing the list back. onBackPressed uses this result to swallow the back press.
        var handledState = false
        if (state == etcState) {
            adapter.setSelected(null)
            showCodeList()
            handledState = true
        }

        return handledState
    }

    /**
     * 선택한 취소 코드를 전송함. 기타 코드인 경우 기타 사유 입력 폼을 보여줌.
     */
    private fun onCancelCodeSelected(cancelCode: CancelReason) {
        // Choosing an ETC code sends nothing yet: it clears and redraws the selection and opens
        // the free-text form, and sendCustomReason later sends the typed reason.
        if (cancelCode == CancelReason.PICKUP__ETC || cancelCode == CancelReason.DELIVERY__ETC) {
            adapter.setSelected(null)
            adapter.notifyDataSetChanged()

            showEtcForm()
        } else {
            val data = Bundle()
            // The result carries only the enum ordinal under cancelCodeKey. The receiver must map
            // it back with CancelReason.values().
            data.putInt(cancelCodeKey, cancelCode.ordinal)
            // Ends the dialog with BUTTON_POSITIVE, and no extra reason is included for non-ETC
            // codes.
            finishWithResult(DialogInterface.BUTTON_POSITIVE, data)
        }
    }

    /**
     * 기타 사유에 입력한 사용자 전용 취소 사유 전송
     */
    private fun sendCustomReason(reason: String) {
        val data = Bundle()
        // The ETC code is chosen by task type, not by the tapped code: PICKUP gives PICKUP__ETC,
        // and every other task type gives DELIVERY__ETC.
        data.putInt(cancelCodeKey, if (taskType === TaskType.PICKUP)
            CancelReason.PICKUP__ETC.ordinal
        else
            CancelReason.DELIVERY__ETC.ordinal)
        data.putString(cancelExtraReasonKey, reason)

        finishWithResult(DialogInterface.BUTTON_POSITIVE, data)
    }

    /**
     * 취소 코드 선택 화면(최초 진입시 화면) 을 보여줌.
     *
     * etc_form 하위에 기타 사유 선택 등의 레이아웃들이 들어 있음.
     */
    private fun showCodeList() {
        // Resets to the list layer, clears the typed text and disables submit, so an old reason is
        // not still in the field when the form is opened again.
        state = defaultState

        view!!.let {
            it.findViewById<RecyclerView>(BulkShipmentResources.ids.list).visibility = View.VISIBLE
            it.findViewById<LinearLayout>(BulkShipmentResources.ids.etc_form).visibility = View.GONE
            it.findViewById<Button>(BulkShipmentResources.ids.btn_submit).isEnabled = false
            it.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).setText(null)

            hideKeyboard(it.findViewById(BulkShipmentResources.ids.cancel_reason) as EditText)
        }
    }

    /**
     * 취소 사유 직접 입력 화면 (기타 사유 입력창) 을 보여줌.
     *
     * etc_form 하위에 기타 사유 선택 등의 레이아웃들이 들어 있음.
     */
    private fun showEtcForm() {
        // Registers the layout callback before the form becomes visible. The callback returns
        // false while etc_form is hidden. Once etc_form is visible, it focuses the field, requests
        // the keyboard and returns true.
        UiHelper.onGlobalLayoutUntil(view!!.findViewById(BulkShipmentResources.ids.cancel_reason)) {
            if (view!!.findViewById<LinearLayout>(BulkShipmentResources.ids.etc_form).visibility == View.VISIBLE) {
                view!!.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).requestFocus()

                showKeyboard(view!!.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason))
                true
            } else {
                false
            }
        }

        // Switches to the form layer, where the field starts empty and submit stays disabled until
        // text is typed.
        state = etcState

        view!!.findViewById<RecyclerView>(BulkShipmentResources.ids.list).visibility = View.GONE
        view!!.findViewById<LinearLayout>(BulkShipmentResources.ids.etc_form).visibility = View.VISIBLE
        view!!.findViewById<Button>(BulkShipmentResources.ids.btn_submit).isEnabled = false
        view!!.findViewById<EditText>(BulkShipmentResources.ids.cancel_reason).setText(null)
    }

    private fun showKeyboard(view: View) {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT makes this an implicit keyboard request rather than a forced one.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard(view: View) {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token, and flag 0 adds no extra hide options.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    //endregion Inner Functions
}
