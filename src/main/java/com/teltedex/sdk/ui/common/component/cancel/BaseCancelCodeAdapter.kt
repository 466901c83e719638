/*
 * Binds an array of cancel reasons to list rows, passes row taps to the listener, and marks as
 * selected each row whose reason equals the stored selection.
 */
package com.teltedex.sdk.ui.common.component.cancel

import android.support.v7.widget.RecyclerView
import com.teltedex.sdk.core.model.CancelReason

abstract class BaseCancelCodeAdapter(
    private val cancelCodes: Array<CancelReason>,
    private val listener: (CancelReason) -> Unit
) : RecyclerView.Adapter<CancelCodeViewHolder>() {

    private var selected: CancelReason? = null

    override fun onBindViewHolder(holder: CancelCodeViewHolder, position: Int) {
        val code = cancelCodes[position]
        holder.bind(code, listener, selected == code)
    }

    override fun getItemCount() = cancelCodes.size

    /**
     * Only stores the value, so rows show it the next time they pass through onBindViewHolder;
     * null leaves every row unselected.
     */
    fun setSelected(code: CancelReason?) {
        selected = code
    }

    fun indexOf(cancelCode: CancelReason) = cancelCodes.indexOf(cancelCode)
}
