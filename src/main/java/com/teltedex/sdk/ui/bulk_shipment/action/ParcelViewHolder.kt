/*
 * Renders one ParcelAction as a RecyclerView row and reports taps back through an optional
 * ActionListener. Factory.create inflates the row layout. bind then stores the action, fills in
 * the parcel number, size label, weight and features, and shows either toggle buttons or a final
 * completed or error badge. The click handlers are set once in init and read whichever action was
 * bound last, so a recycled holder reports the row it now shows. Taps before the first bind are
 * ignored.
 */
package com.teltedex.sdk.ui.bulk_shipment.action

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.ParcelFeatureBinder
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__order__parcel.*

class ParcelViewHolder(
    override val containerView: View,
    val listener: ActionListener?
) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {

    // Callbacks receive the action and the state the user asked for, worked out from the current
    // action, and are left to apply it.
    interface ActionListener {
        fun onCompleteToggled(parcelAction: ParcelAction, checked: Boolean)
        fun onCancelToggled(parcelAction: ParcelAction, checked: Boolean)
        fun onErrorClick(action: ParcelAction)
    }

    // Null until the first bind, and each click handler returns early while it is null.
    private var action: ParcelAction? = null

    init {
        btn_complete.setOnClickListener {
            val action = this.action ?: return@setOnClickListener
            // Requests the opposite of the current completion flag: completed false sends checked
            // true.
            listener?.onCompleteToggled(action, !action.completed)
        }
        btn_cancel.setOnClickListener {
            val action = this.action ?: return@setOnClickListener
            // Cancellation counts as off when there is no cancel code, so a cancelled action sends
            // false to ask for unchecking.
            listener?.onCancelToggled(action, action.cancelCode == null)
        }
        parcel_error_frame.setOnClickListener {
            val action = this.action ?: return@setOnClickListener
            listener?.onErrorClick(action)
        }
    }

    fun bind(action: ParcelAction) {
        this.action = action
        val parcel = action.parcel
        val context = itemView.context

        // Common info
        parcel_number.text = parcel.parcelNumber
        parcel_type.text = DisplayTexts.packageSizeLabel(context, parcel.parcelType)
        // A missing weight is shown as a dash.
        parcel_cmb_value.text = parcel.weight?.toString() ?: "-"

        // The cancel code drives the feature styling, the error frame and the cancel toggle.
        val cancelCode = action.cancelCode
        // Feature
        ParcelFeatureBinder.bindParcelFeatures(
            context = context,
            container = feature_container,
            parcelFeatures = parcel.features,
            inCancelledText = cancelCode != null
        )

        // Error
        if (cancelCode != null) {
            // Only the two ETC reasons show the detail view, use the regular font and display the
            // action's own cancelReason text. Every other code gets a localized reason name in the
            // light font.
            val isETC = cancelCode in arrayOf(
                CancelReason.PICKUP__ETC,
                CancelReason.DELIVERY__ETC
            )
            parcel_error_frame.visibility = View.VISIBLE
            parcel_error_detail.setVisible(isETC)

            val fontFamily = if (isETC)
                context.getString(BulkShipmentResources.strings.vt__font_family_regular)
            else
                context.getString(BulkShipmentResources.strings.vt__font_family_light)

            parcel_error_name.typeface = Typeface.create(fontFamily, Typeface.NORMAL)
            val newDetail = if (isETC) action.cancelReason else DisplayTexts.cancelReasonName(context, cancelCode)
            // The text is reassigned and a relayout requested only when the displayed reason
            // actually changes.
            if (parcel_error_name.text.toString() != newDetail) {
                parcel_error_name.text = newDetail
                parcel_error_name.requestLayout()
            }
        } else {
            parcel_error_frame.visibility = View.GONE
        }

        // Action
        btn_group.setVisible(action.isActionable)
        // Editable rows show both toggles checked to match the action and hide the final badges.
        if (action.isActionable) {
            btn_complete_internal.isChecked = action.completed
            btn_cancel_internal.isChecked = action.cancelCode != null
            btn_complete.visibility = View.VISIBLE
            btn_cancel.visibility = View.VISIBLE
            parcel_completed.visibility = View.GONE
            parcel_error.visibility = View.GONE
        } else {
            btn_complete.visibility = View.GONE
            btn_cancel.visibility = View.GONE
            // A row that cannot be edited must be completed or cancelled. Completed wins if both
            // are true, and a row that is neither makes bind throw.
            when {
                action.completed -> {
                    parcel_completed.visibility = View.VISIBLE
                    parcel_error.visibility = View.GONE
                }
                action.cancelCode != null -> {
                    parcel_completed.visibility = View.GONE
                    parcel_error.visibility = View.VISIBLE
                }
                else -> {
                    throw IllegalStateException("Invalid state : non-editable action should be either completed or cancelled")
                }
            }
        }
    }

    companion object Factory {
        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup,
            listener: ActionListener?
        ): ParcelViewHolder {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            val view = inflater.inflate(BulkShipmentResources.layouts.vt__order__parcel, parent, false)
            return ParcelViewHolder(view, listener)
        }

    }

}
