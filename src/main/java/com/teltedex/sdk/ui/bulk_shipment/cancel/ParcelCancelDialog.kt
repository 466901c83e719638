/*
 * Shows one parcel's cancel reason in a dialog and returns the reason the user confirms. The
 * Builder packs the order id, parcel, reason, editable flag, cancel code ordinal, theme and
 * cancelable flag into the fragment arguments. onCreate reads these back into fields, which
 * bindViews then uses. A dialog created any other way fails in onCreate, because the arguments and
 * the order id and parcel entries are all required.
 */
package com.teltedex.sdk.ui.bulk_shipment.cancel

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.btn_negative
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.btn_positive
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.cancel_reason
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.feature_container
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.parcel_number
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.id.parcel_type
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources.layout.vt__parcel_cancel_detail_dialog
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.ParcelFeatureBinder
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.DisplayTexts.packageSizeLabel
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage

class ParcelCancelDialog : BaseDialogFragment() {
    private lateinit var orderId: String
    private lateinit var parcel: Parcel2
    /**
     * Nullable because it comes from an optional argument; when null, the text box shows
     * parcel.parcelStatus.cancelReason instead.
     */
    private var cancelReason: String? = null
    private var editable = false

    class Builder(
        context: Context,
        style: Int,
        private val orderId: String,
        private val parcel: Parcel2,
        private val cancelCode: CancelReason,
        private val cancelReason: String,
        private val editable: Boolean
    ) {

        /**
         * Computed once when the Builder is constructed, then stored under KEY_THEME.
         */
        private val styleId = resolveTheme(
            context,
            style
        )
        /**
         * Constant, so every dialog built here gets true under KEY_CANCELABLE.
         */
        private val dismissible = true

        /**
         * Passes 0 as the style to the primary constructor.
         */
        constructor(
            context: Context,
            orderId: String,
            parcel: Parcel2,
            cancelCode: CancelReason,
            cancelReason: String,
            editable: Boolean
        ) : this(context, 0, orderId, parcel, cancelCode, cancelReason, editable)

        /**
         * Only attaches the arguments; the caller still has to show the returned dialog.
         */
        fun create(): ParcelCancelDialog {
            val parcelCancelDetailDialog = ParcelCancelDialog()

            val arguments = buildArguments()
            parcelCancelDetailDialog.arguments = arguments

            return parcelCancelDetailDialog
        }

        fun show(fragmentManager: FragmentManager, tag: String): ParcelCancelDialog {
            val parcelCancelDetailDialog = create()

            parcelCancelDetailDialog.show(fragmentManager, tag)

            return parcelCancelDetailDialog
        }

        private fun buildArguments(): Bundle {
            val arguments = Bundle()

            arguments.putBoolean(KEY_CANCELABLE, dismissible)
            arguments.putInt(KEY_THEME, styleId)
            arguments.putString(orderIdKey, orderId)
            arguments.putParcelable(parcelKey, parcel)
            arguments.putBoolean(editableKey, editable)
            arguments.putString(cancelReasonKey, cancelReason)
            // The enum is stored by ordinal, so the int read back depends on the order of
            // CancelReason's constants; for example, the third constant is stored as 2.
            arguments.putInt(cancelCodeKey, cancelCode.ordinal)

            return arguments
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! checks throw if the dialog was not built with these arguments, or if the order id
        // or parcel entry is missing.
        val arguments = arguments!!
        orderId = arguments.getString(orderIdKey)!!
        parcel = arguments.getParcelable(parcelKey)!!
        cancelReason = arguments.getString(cancelReasonKey)
        // A missing entry falls back to the field's initial value, false.
        editable = arguments.getBoolean(editableKey, editable)

        // Carries only the identifiers and the raw cancel code int. They are handed to putExtras
        // in onCreate, before any button listener exists.
        val updateArguments = Bundle().apply {
            putString(parcelIdKey, parcel.id)
            putString(orderIdKey, orderId)
            putInt(cancelCodeKey, arguments.getInt(cancelCodeKey))
        }
        putExtras(updateArguments)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(vt__parcel_cancel_detail_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view!!)
    }

    private fun bindViews(view: View) {
        // Returns whatever the text box holds at tap time, which may differ from the reason passed
        // in.
        view.findViewById<Button>(btn_positive).setOnClickListener {
            finishWithResult(DialogInterface.BUTTON_POSITIVE, Bundle().apply {
                putString(cancelReasonKey, view.findViewById<EditText>(cancel_reason).text?.toString())
            })
        }
        // Sends the negative result first, then closes the dialog itself.
        view.findViewById<Button>(btn_negative).setOnClickListener {
            sendResult(DialogInterface.BUTTON_NEGATIVE)
            dismiss()
        }

        view.findViewById<TextView>(parcel_number).text = parcel.parcelNumber
        view.findViewById<TextView>(parcel_type).text = packageSizeLabel(
            requireContext(),
            parcel.parcelType
        )
        view.findViewById<EditText>(cancel_reason).setText(cancelReason ?: parcel.parcelStatus.cancelReason)
        // Clearing the key listener as well as disabling the field keeps keyboard input from
        // changing the shown reason.
        if (!editable) {
            view.findViewById<EditText>(cancel_reason).apply {
                isFocusable = false
                isEnabled = false
                isCursorVisible = false
                keyListener = null
            }
        }
        // Registered after setText, so the initial text does not run this watcher. Both buttons
        // keep their layout-defined state until the first change.
        view.findViewById<EditText>(cancel_reason).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The negative button is hidden while the text equals the reason passed in the arguments.
                view.findViewById<Button>(btn_negative).visibility =
                        if (s != null && s.toString() == cancelReason) View.GONE else View.VISIBLE

                // An empty field disables confirmation, so the positive result normally carries a
                // non-empty reason once the text has been edited.
                view.findViewById<Button>(btn_positive).isEnabled = !TextUtils.isEmpty(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Fills feature_container with views for the parcel's features, using the fragment's
        // context.
        ParcelFeatureBinder.bindParcelFeatures(
            requireContext(),
            view.findViewById(feature_container),
            parcel.features,
            true
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private val parcelKey = withUiPackage("EXTRA_PARCEL")
        private val editableKey = withUiPackage("EXTRA_EDITABLE")

        @JvmField
        val cancelCodeKey = withUiPackage("EXTRA_CANCEL_CODE")
        @JvmField
        val cancelReasonKey = withUiPackage("EXTRA_CANCEL_REASON")
        @JvmField
        val parcelIdKey = withUiPackage("EXTRA_PARCEL_ID")
        @JvmField
        val orderIdKey = withUiPackage("EXTRA_ORDER_ID")
    }
}
