/*
 * A reorder fragment from RunSheetReorderFragment. newInstance sets its arguments from the run
 * sheet id through the parent's createArguments before returning it.
 */
package com.teltedex.app.bronze.component.reorder

import com.teltedex.sdk.ui.bulk_shipment.reorder.RunSheetReorderFragment

class ReorderFragment : RunSheetReorderFragment() {
    companion object {
        fun newInstance(runSheetId: String): ReorderFragment {
            return ReorderFragment().apply {
                arguments = RunSheetReorderFragment.createArguments(runSheetId)
            }
        }
    }
}
