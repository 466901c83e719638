/*
 * Keeps its own list of presets and binds each one to a PresetViewHolder, passing the same
 * listener to every holder it creates.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

class PresetListAdapter(private var listener: PresetViewHolder.PresetListener? = null):
    RecyclerView.Adapter<PresetViewHolder>() {

    private val presets = ArrayList<SmsPresetAction>()

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        holder?.run {
            // Numbers shown to the user start at 1, so position 0 is labelled "1".
            bind(position + 1, presets[position])
        }
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    fun getPreset(position: Int): SmsPresetAction? = if (position in 0 until presets.size) presets[position] else null

    /**
     * Out-of-range positions are ignored, and nothing notifies the RecyclerView, so the row keeps
     * its old text until the caller triggers a rebind.
     */
    fun replacePreset(position: Int, action: SmsPresetAction) {
        if (position in presets.indices) {
            presets[position] = action
        }
    }

    fun setPresets(presets: List<SmsPresetAction>) {
        // The passed list is copied, so later changes to it do not affect the adapter.
        this.presets.clear()
        this.presets.addAll(presets)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        return PresetViewHolder.create(LayoutInflater.from(parent.context), parent, listener)
    }

    override fun getItemCount(): Int = presets.size
}
