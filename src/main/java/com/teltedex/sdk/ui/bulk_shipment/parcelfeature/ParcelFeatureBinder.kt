/*
 * Fills a LinearLayout with one inflated TextView label per parcel feature and hides the container
 * when there are none. A cancelled flag switches both the text color and the background to their
 * cancelled variants.
 */
package com.teltedex.sdk.ui.bulk_shipment.parcelfeature

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.teltedex.sdk.core.model.ParcelFeature
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.metrics.setVisible

object ParcelFeatureBinder {
fun bindParcelFeatures(context: Context,
                       container: LinearLayout,
                       parcelFeatures: List<ParcelFeature>?,
                       inCancelledText: Boolean) {
    // A null list counts as empty, so the container is hidden and left with no children.
    val featureCount = if (parcelFeatures != null) parcelFeatures.size else 0
    container.setVisible(featureCount > 0)

    // Clearing first means that binding the same container again replaces its labels and does not
    // add duplicates.
    container.removeAllViews()
    if (featureCount > 0) {
        parcelFeatures!!.forEach { parcelFeature ->
            val view = View.inflate(
                    context, BulkShipmentResources.layouts.vt__parcel_feature, null) as TextView
            // The label is chosen by the enum's ordinal, so the string array's order must match
            // the declaration order of ParcelFeature.
            view.text = context.resources.getStringArray(
                    BulkShipmentResources.arrays.vt__parcel_features)[parcelFeature.ordinal]

            val color: Int
            if (inCancelledText) {
                color = ContextCompat.getColor(
                        context, BulkShipmentResources.colors.vt__parcel_feature__text__in_cancelled)
            } else {
                color = ContextCompat.getColor(
                        context, BulkShipmentResources.colors.vt__parcel_feature__text)
            }
            view.setTextColor(color)

            val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every label, the first included, gets a 5dp left margin, converted to pixels for the
            // device's density.
            layoutParams.leftMargin = UiHelper.dpToPx(context, 5f)
            view.layoutParams = layoutParams

            val backgroundResId: Int
            // The same flag that picked the text color picks the background, so the two always
            // match.
            if (inCancelledText) {
                backgroundResId = BulkShipmentResources.drawables.vt__parcel_feature__bg__in_cancelled
            } else {
                backgroundResId = BulkShipmentResources.drawables.vt__parcel_feature__bg
            }
            view.setBackgroundResource(backgroundResId)

            container.addView(view)
        }
    }
}
}
