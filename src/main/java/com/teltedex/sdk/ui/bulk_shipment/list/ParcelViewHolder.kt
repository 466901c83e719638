/*
 * Binds one Parcel2 to a row: its number, size label, weight, feature icons and a status tag that
 * reads either cancelled or completed. A cancelled parcel also shows an error frame with its
 * cancel reason. For the two ETC reasons, the free-text reason appears in the regular font and the
 * detail view reports the bound parcel to ErrorClickListener. The factory inflates the row layout
 * for the adapter.
 */
package com.teltedex.sdk.ui.bulk_shipment.list

import android.content.Context
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.core.model.Parcel2
import com.teltedex.sdk.core.model.TaskStatus
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.bulk_shipment.parcelfeature.ParcelFeatureBinder
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__shipment_info__order__parcel.*

internal class ParcelViewHolder(
  override val containerView: View,
  val listener: ErrorClickListener?
) : RecyclerView.ViewHolder(containerView),
  LayoutContainer {

  private val context: Context = itemView.context
  // Read by the click listener set once in init, so a reused holder reports whichever parcel it
  // currently shows; it is null before the first bind.
  private var parcel: Parcel2? = null

  init {
    parcel_error_detail.setOnClickListener {
      parcel?.apply {
        listener?.onErrorClick(this)
      }
    }
  }

  fun bind(newParcel: Parcel2,
    allCancelled: Boolean) {
    this.parcel = newParcel

    parcel_number.text = newParcel.parcelNumber
    parcel_type.text = DisplayTexts.packageSizeLabel(context, newParcel.parcelType)
    // A null weight is shown as a dash.
    parcel_cmb_value.text = newParcel.weight?.toString() ?: "-"

    val cancelled = newParcel.pickupStatus == TaskStatus.CANCELLED

    ParcelFeatureBinder.bindParcelFeatures(
      context,
      feature_container,
      newParcel.features,
      cancelled
    )

    if (cancelled) {
      // A cancelled parcel is expected to carry a cancelCode; `!!` throws NullPointerException if
      // it is null.
      val cancelReason = newParcel.parcelStatus.cancelCode!!
      // Only the two ETC reasons have detail text, taken from parcelStatus.cancelReason; other
      // codes show the localized name from DisplayTexts.cancelReasonName.
      val hasDetail =
        cancelReason == CancelReason.PICKUP__ETC || cancelReason == CancelReason.DELIVERY__ETC
      // The click handler sits on parcel_error_detail, which is visible only when there is detail,
      // so other reasons give no callback.
      parcel_error_frame.isClickable = hasDetail
      parcel_error_frame.visibility = View.VISIBLE
      parcel_error_detail.visibility = if (hasDetail) {
        View.VISIBLE
      } else {
        View.GONE
      }
      // Regular font for free-text detail reasons, light font for standard reason names.
      val typefaceName =
        context.getString(
          if (hasDetail) BulkShipmentResources.string.vt__font_family_regular
          else BulkShipmentResources.string.vt__font_family_light
        )
      parcel_error_name.setTypeface(Typeface.create(typefaceName, Typeface.NORMAL))
      parcel_error_name.text =
        if (hasDetail) newParcel.parcelStatus.cancelReason else DisplayTexts.cancelReasonName(
          context,
          cancelReason
        )

      // status tag
      shipment_status.text =
        context.getString(BulkShipmentResources.string.vt__shipment_info__cancelled)
      shipment_status.setTextColor(
        ContextCompat.getColor(
          context,
          BulkShipmentResources.color.vt__shipment_info__parcel__cancelled_text
        )
      )
      shipment_status.background = ContextCompat.getDrawable(
        context,
        BulkShipmentResources.drawable.vt__shipment_info__parcel__cancelled_bg
      )
    } else {
      // Both branches set every status view because holders are reused for rows of either status.
      parcel_error_frame.visibility = View.GONE

      // status tag
      shipment_status.text =
        context.getString(BulkShipmentResources.string.vt__shipment_info__completed)
      shipment_status.setTextColor(
        ContextCompat.getColor(
          context,
          BulkShipmentResources.color.vt__shipment_info__parcel__completed_text
        )
      )
      shipment_status.background = ContextCompat.getDrawable(
        context,
        BulkShipmentResources.drawable.vt__shipment_info__parcel__completed_bg
      )
    }

    // The overlay marks a cancelled parcel only when some other parcel is not cancelled; with
    // allCancelled true, no row shows it.
    parcel_cancelled_fg.setVisible(!allCancelled && cancelled)
  }

  interface ErrorClickListener {
    fun onErrorClick(parcel: Parcel2)
  }

  companion object ParcelViewHolderFactory {

    /**
     * Inflates with attachToRoot false, since the RecyclerView attaches the row itself.
     */
    fun create(
      inflater: LayoutInflater,
      parent: ViewGroup,
      listener: ErrorClickListener?
    ): ParcelViewHolder {
      val parentView = inflater.inflate(
        BulkShipmentResources.layout.vt__shipment_info__order__parcel,
        parent,
        false
      )
      return ParcelViewHolder(parentView, listener)
    }
  }
}
