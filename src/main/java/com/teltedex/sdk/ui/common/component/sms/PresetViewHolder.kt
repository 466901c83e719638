/*
 * Shows one SmsPresetAction as a row with its number and effective text, plus reset and change
 * buttons. Both buttons report the action's remote key to a PresetListener. bind stores the action
 * in a field, and the click handlers read that field when clicked. If the listener is null, clicks
 * do nothing.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.metrics.setVisible
import kotlinx.android.extensions.LayoutContainer

class PresetViewHolder(override val containerView: View,
                       val listener: PresetListener?) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    /**
     * The most recently bound action. Handlers read it at click time, so a recycled holder acts on
     * its new item.
     */
    private var preset: SmsPresetAction? = null

    fun bind(index:Int, action: SmsPresetAction) {
        this.preset = action
        containerView.findViewById<TextView>(R.id.preset_index).text = index.toString()
        // Shows the local value when one exists, otherwise the remote one.
        containerView.findViewById<TextView>(R.id.preset_content).text = action.effective.value
        containerView.findViewById<Button>(R.id.btn_reset).setOnClickListener {
            preset?.let {
                // Both buttons identify the preset by its remote key, even when a local value is
                // shown.
                listener?.onResetRequested(it.remote.key)
            }
        }
        containerView.findViewById<Button>(R.id.btn_change).setOnClickListener {
            preset?.let {
                listener?.onChangeRequested(it.remote.key)
            }
        }
        // Reset is only offered when the local preset differs from the remote one.
        containerView.findViewById<Button>(R.id.btn_reset)
            .setVisible(action.local != null && action.remote.value != action.local.value)
    }

    /**
     * Receives the remote key of the row whose reset or change button was pressed.
     */
    interface PresetListener {
        fun onResetRequested(key: String)
        fun onChangeRequested(key: String)
    }

    companion object Factory {
        /**
         * The row is inflated without being attached, since RecyclerView adds it to the parent
         * itself.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup, listener: PresetListener?): PresetViewHolder {
            return PresetViewHolder(inflater.inflate(R.layout.vt__sms__preset, parent, false), listener)
        }
    }
}
