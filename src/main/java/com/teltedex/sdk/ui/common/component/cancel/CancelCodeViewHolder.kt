/*
 * Fills one row's name and description for a cancel reason, taking both texts from DisplayTexts
 * with the row view's context.
 */
package com.teltedex.sdk.ui.common.component.cancel

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.teltedex.sdk.core.model.CancelReason
import com.teltedex.sdk.ui.common.metrics.DisplayTexts
import kotlinx.android.extensions.LayoutContainer

class CancelCodeViewHolder(
    override val containerView: View,
    private val nameView: TextView,
    private val descriptionView: TextView
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    private val context: Context = containerView.context

    fun bind(code: CancelReason, listener: (CancelReason) -> Unit, selected: Boolean) {
        nameView.text = DisplayTexts.cancelReasonName(context, code)
        descriptionView.text = DisplayTexts.cancelReasonDescription(context, code)

        // The click listener is set again on every bind, so a recycled row reports the reason it
        // now shows rather than an earlier one; isSelected lets the row's drawable state reflect
        // the selection.
        itemView.setOnClickListener { listener(code) }
        itemView.isSelected = selected
    }
}
