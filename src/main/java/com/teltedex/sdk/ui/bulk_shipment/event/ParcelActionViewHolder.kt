/*
 * Binds one parcel action into a row that shows its number, size label, weight, status checkboxes,
 * a cancel-error panel and feature badges, and turns clicks on the row into listener calls. The
 * click handlers are set once in init and read currentAction, which bind replaces whenever the
 * holder is reused, so a click reports the state that was bound last. Clicks only request a
 * change: the checkboxes show the new state only after the caller builds a new ParcelAction and
 * binds it again.
 */
package com.teltedex.sdk.ui.bulk_shipment.event

import android.graphics.Typeface
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.ParcelFeatureBinder
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import kotlinx.android.extensions.LayoutContainer

/**
 * The constructor is private so that rows come only from create, which inflates the layout without
 * attaching it to the parent, as RecyclerView expects.
 */
class ParcelActionViewHolder private constructor(
    override val containerView: View,
    val listener: Listener?
) : RecyclerView.ViewHolder(containerView), LayoutContainer {
    private val context = itemView.context
    /**
     * Null until the first bind, so clicks before that do nothing.
     */
    private var currentAction: ParcelAction? = null

    fun bind(action: ParcelAction) {
        currentAction = action
        val parcel = action.parcel
        val cancelCode = action.cancelCode
        containerView.findViewById<TextView>(R.id.parcel_number).text = parcel.parcelNumber
        containerView.findViewById<TextView>(R.id.parcel_type).text =
            DisplayTexts.packageSizeLabel(context, parcel.parcelType)
        containerView.findViewById<TextView>(R.id.parcel_cmb_value).text =
            parcel.weight?.toString() ?: "-"

        if (cancelCode != null) {
            // Only the two ETC codes show the detail line and the regular font. Every other code
            // uses the light font and its display label.
            val isEtcCancel =
                cancelCode == CancelReason.PICKUP__ETC || cancelCode == CancelReason.DELIVERY__ETC
            containerView.findViewById<ConstraintLayout>(R.id.parcel_error_frame).visibility =
                View.VISIBLE
            containerView.findViewById<TextView>(R.id.parcel_error_detail).visibility =
                if (isEtcCancel) View.VISIBLE else View.GONE

            val fontFamily =
                context.getString(if (isEtcCancel) R.string.vt__font_family_regular else R.string.vt__font_family_light)
            containerView.findViewById<TextView>(R.id.parcel_error_name).apply {
                typeface = Typeface.create(fontFamily, Typeface.NORMAL)
                // "etc" cancellations show the free-text reason instead of the code's label
                val errorName =
                    if (isEtcCancel) action.cancelReason else DisplayTexts.cancelReasonName(context, cancelCode)
                // Comparing first means an unchanged label skips the extra requestLayout when the
                // row is bound again.
                if (text.toString() != errorName) {
                    text = errorName
                    requestLayout()
                }
            }
        } else {
            containerView.findViewById<ConstraintLayout>(R.id.parcel_error_frame).visibility = View.GONE
        }

        containerView.findViewById<CheckBox>(R.id.btn_complete_internal).isChecked = action.completed
        // The cancel box follows whether a cancel code exists, not whether there is reason text.
        containerView.findViewById<CheckBox>(R.id.btn_cancel_internal).isChecked = cancelCode != null

        // The last argument tells the feature binder whether the parcel is cancelled.
        ParcelFeatureBinder.bindParcelFeatures(
            context,
            containerView.findViewById<LinearLayout>(R.id.feature_container),
            parcel.features,
            cancelCode != null
        )
    }

    interface Listener {
        fun onErrorFrameClick(action: ParcelAction)
        fun onCompleteChanged(action: ParcelAction, complete: Boolean)
        fun onCancelChanged(action: ParcelAction, cancel: Boolean)
    }

    init {
        containerView.findViewById<FrameLayout>(R.id.btn_complete)
            .setOnClickListener {
                currentAction?.run {
                    // Requests a flip of completion, so a completed parcel reports false.
                    listener?.onCompleteChanged(this, !this.completed)
                }
            }

        containerView.findViewById<FrameLayout>(R.id.btn_cancel)
            .setOnClickListener {
                currentAction?.run {
                    // Reports true while the parcel is not cancelled and false once it is, so the
                    // same button toggles the state.
                    listener?.onCancelChanged(this, this.cancelCode == null)
                }
            }

        containerView.findViewById<ConstraintLayout>(R.id.parcel_error_frame)
            .setOnClickListener {
                currentAction?.run {
                    listener?.onErrorFrameClick(this)
                }
            }
    }

    companion object {
        fun create(inflater: LayoutInflater, group: ViewGroup, listener: Listener?) =
            ParcelActionViewHolder(
                inflater.inflate(R.layout.vt__shipment__process__order__parcel, group, false), listener
            )
    }
}
