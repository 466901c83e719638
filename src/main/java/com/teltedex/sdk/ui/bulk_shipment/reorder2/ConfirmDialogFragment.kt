/*
 * Shows a confirmation dialog with counts of orders and parcels against their totals, plus a
 * highlighted cancelled line for each when the total exceeds the count. Builder packs the five
 * values and a cancelable flag into the fragment's arguments. onCreate copies them into fields,
 * and onViewCreated fills the layout from those fields. The arguments must therefore be set, as
 * Builder.build does, before the fragment is created by the framework.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder2

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import kotlinx.android.synthetic.main.vt__shipment__confirm_dialog.*

internal class ConfirmDialogFragment : BaseDialogFragment() {

    // Argument keys shared by Builder.buildArgs, which writes them, and onCreate, which reads
    // them; both sides must use the same constant.
    companion object {
        private val KEY_OF_ORDER_COUNT: String = "EXTRA_ORDER_COUNT"
        private val KEY_OF_ORDER_TOTAL: String = "EXTRA_ORDER_TOTAL"

        private val KEY_OF_PARCEL_COUNT: String = "EXTRA_PARCEL_COUNT"
        private val KEY_OF_PARCEL_TOTAL: String = "EXTRA_PARCEL_TOTAL"

        private val KEY_OF_CANCELLED_COLOR: String = "EXTRA_CANCELLED_COLOR"
    }

    // Each field stays 0 until onCreate runs, and a key missing from the arguments also yields 0.
    private var orderCount: Int = 0
    private var orderTotal: Int = 0
    private var parcelCount: Int = 0
    private var parcelTotal: Int = 0
    // A value of 0 means no color was given, and buildCancelledText then falls back to the
    // dialog's default color resource.
    @ColorRes private var cancelledColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments bundle is read without a null check, so this relies on the fragment having
        // been made through Builder.
        orderCount = arguments.getInt(KEY_OF_ORDER_COUNT, 0)
        orderTotal = arguments.getInt(KEY_OF_ORDER_TOTAL, 0)

        parcelCount = arguments.getInt(KEY_OF_PARCEL_COUNT, 0)
        parcelTotal = arguments.getInt(KEY_OF_PARCEL_TOTAL, 0)
        cancelledColor = arguments.getInt(KEY_OF_CANCELLED_COLOR, 0)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__shipment__confirm_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cancelled amount is derived, not passed: orderTotal 10 with orderCount 7 gives 3
        // cancelled, while 0 or a negative difference hides the line.
        val orderCancelledCount = orderTotal - orderCount
        val parcelCancelledCount = parcelTotal - parcelCount

        order_count.text =
            "$orderCount"
        order_total.text =
            String.format(
                context.getString(R.string.vt__shipment__confirm_dialog__total_count),
                orderTotal
            )

        // Only a positive difference is shown; otherwise the text is cleared as well as hidden, so
        // no earlier span stays in the view.
        if (orderCancelledCount > 0) {
            order_cancelled.text = buildCancelledText(
                orderCancelledCount
            )

            order_cancelled.visibility = View.VISIBLE
        } else {
            order_cancelled.text = null
            order_cancelled.visibility = View.GONE
        }

        parcel_count.text = "$parcelCount"
        parcel_total.text =
            String.format(
                context.getString(R.string.vt__shipment__confirm_dialog__total_count),
                parcelTotal
            )

        if (parcelCancelledCount > 0) {
            parcel_cancelled.text = buildCancelledText(
                parcelCancelledCount
            )
            parcel_cancelled.visibility = View.VISIBLE
        } else {
            parcel_cancelled.text = null
            parcel_cancelled.visibility = View.GONE
        }

        // Each button reports its DialogInterface button constant under KEY_WHICH and closes the
        // dialog.
        btn_negative.setOnClickListener {
            dismissWithResult(DialogInterface.BUTTON_NEGATIVE)
        }
        btn_positive.setOnClickListener {
            dismissWithResult(DialogInterface.BUTTON_POSITIVE)
        }
    }

    // Fills the count into the cancelled format string and colors just the digits. With a format
    // such as "(%d cancelled)" and count 12, the span starts at 1 and ends at 3, covering "12".
    // This holds only when the first '%' in the format is the count's specifier and nothing before
    // it changes length when formatted.
    private fun buildCancelledText(cancelledCount: Int): SpannableString {
        val format = context.getString(R.string.vt__shipment__confirm_dialog__cancelled_count)

        // The count is highlighted where the first format specifier starts
        val cancelDigitPosition = format.indexOfFirst { it.toString() == "%" }

        val cancelledCountStr = "$cancelledCount"
        // Number of decimal digits, e.g. 12 gives 2; the count is always positive here because
        // callers check it first.
        val cancelDigitLength = cancelledCountStr.length

        val cancelledText = String.format(format, cancelledCount)

        val spannableString = SpannableString(cancelledText)
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context,
                    if (cancelledColor != 0) cancelledColor else R.color.vt__shipment__confirm_dialog__cancelled_count
                )
            ),
            cancelDigitPosition,
            cancelDigitPosition + cancelDigitLength,
            0
        )

        return spannableString
    }

    // The constructor takes each total before its count, the reverse of the order in which
    // buildArgs stores them.
    internal class Builder(
        private val context: Context,
        private val orderTotal: Int,
        private val orderCount: Int,
        private val parcelTotal: Int,
        private val parcelCount: Int,
        @ColorRes private val cancelledCountColor: Int = 0
    ) {

        private fun buildArgs(): Bundle {
            val args = Bundle().apply {
                // Marks the dialog as cancelable through the base class key, next to the five
                // values the fragment reads in onCreate.
                putBoolean(KEY_CANCELABLE, true)
                putInt(KEY_OF_CANCELLED_COLOR, cancelledCountColor)
                putInt(KEY_OF_ORDER_COUNT, orderCount)
                putInt(KEY_OF_ORDER_TOTAL, orderTotal)
                putInt(KEY_OF_PARCEL_COUNT, parcelCount)
                putInt(KEY_OF_PARCEL_TOTAL, parcelTotal)
            }

            return args
        }

        /**
         * Each call creates a new fragment with its own fresh arguments bundle.
         */
        fun build(): ConfirmDialogFragment {
            val dialog = ConfirmDialogFragment()
            dialog.arguments = buildArgs()
            return dialog
        }

        /**
         * Builds and shows in one step and returns the instance so the caller can keep a reference
         * to it.
         */
        fun show(manager: FragmentManager, tag: String?): ConfirmDialogFragment {
            return build().apply {
                show(manager, tag)
            }
        }
    }
}
