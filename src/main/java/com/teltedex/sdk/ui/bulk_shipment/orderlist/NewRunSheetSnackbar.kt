/*
 * Shows one snackbar at a time that counts the string ids gathered since the last bar went away,
 * and hands those ids to a click action. Each show call dismisses the current bar, adds the new
 * ids to a shared set and builds a new bar. The bar's text and action label switch between
 * singular and plural forms by the set's size. The dismiss callback clears the set only when the
 * dismissed bar is still the stored one, so replacing a bar keeps the ids collected so far.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist

import android.content.Context
import android.support.design.widget.BaseTransientBottomBar
import android.view.View
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.common.component.VroongSnackbar

class NewRunSheetSnackbar(private val view: View, private val duration: Int, private val action: (Collection<String>) -> Unit) {
    private val context: Context = view.context
    /**
     * A HashSet, so an id shown twice counts once: show(["a"]) then show(["a","b"]) leaves size 2
     * and the plural text.
     */
    private val selectedValues = HashSet<String>()
    private var snackbar: VroongSnackbar? = null
    private val callback =
        object : BaseTransientBottomBar.BaseCallback<VroongSnackbar>() {
            // Empties the accumulated ids and drops the stored reference whenever the current bar
            // goes away.
            override fun onDismissed(snbar: VroongSnackbar?, event: Int) {
                super.onDismissed(snbar, event)
                // A dismissal reported for a bar that has already been replaced must not wipe the
                // ids or the reference of the newer bar.
                if (snbar !== snackbar) return
                clearSelection()
                snackbar = null
            }
        }

    fun clearSelection() {
        selectedValues.clear()
    }

    fun show(newValues: Collection<String>) {
        snackbar?.dismiss()
        selectedValues.addAll(newValues)
        snackbar = VroongSnackbar.make(view, duration)
            .addCallback(callback)
            .setText(buildText(selectedValues))
            .setAction(buildActionLabel(selectedValues), object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Passes the live set itself, so its contents can still change after the click
                    // if show or clearSelection runs.
                    action(selectedValues)
                }
            })
        snackbar!!.show()
    }

    private fun buildText(selectedValues: Collection<String>): String {
        val size: Int = selectedValues.size
        // Sizes zero and one both fall to the singular text, which takes no count argument.
        return if (size > 1)
            context.getString(
                R.string.vt__order_list__new_run_sheets__text,
                size
            )
        else
            context.getString(R.string.vt__order_list__new_run_sheet__text)
    }

    private fun buildActionLabel(selectedValues: Collection<String>): String {
        return context.getString(
            if (selectedValues.size > 1)
                R.string.vt__order_list__new_run_sheets__view
            else
                R.string.vt__order_list__new_run_sheet__view
        )
    }
}
