/*
 * Shows a list of run sheets in a RecyclerView, marks the row whose id matches a stored selected
 * id, and passes the click handler to each row. The setters only store values and never notify the
 * adapter, so callers must trigger a notify after a change for rows to redraw.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.teltedex.sdk.core.StringUtils
import com.teltedex.sdk.core.model.RunSheet

class RunSheetAdapter : RecyclerView.Adapter<RunSheetViewHolder>() {

    private val runSheets = ArrayList<RunSheet>()
    private var onItemClick: ((RunSheet) -> Unit)? = null
    private var selectedRunSheetId: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RunSheetViewHolder {
        return RunSheetViewHolder.create(LayoutInflater.from(parent.context), parent)
    }

    override fun onBindViewHolder(holder: RunSheetViewHolder, position: Int) {
        holder.bind(
            runSheets[position],
            onItemClick,
            selected = StringUtils.isEqual(selectedRunSheetId, runSheets[position].runSheetId)
        )
    }

    override fun getItemCount() = runSheets.size

    fun setRunSheets(runSheets: List<RunSheet>) {
        // Copies the given elements into the adapter's own list, replacing any previous contents.
        this.runSheets.clear()
        this.runSheets.addAll(runSheets)
    }

    fun setOnItemClick(onItemClick: ((RunSheet) -> Unit)?) {
        this.onItemClick = onItemClick
    }

    fun setSelectedRunSheetId(selectedRunSheetId: String?) {
        this.selectedRunSheetId = selectedRunSheetId
    }

    /**
     * Scans in order and returns the first matching position, or -1 when no run sheet has that id.
     */
    fun indexOfRunSheet(id: String): Int {
        for (i in runSheets.indices) {
            if (runSheets[i].runSheetId == id) {
                return i
            }
        }
        return -1
    }
}
