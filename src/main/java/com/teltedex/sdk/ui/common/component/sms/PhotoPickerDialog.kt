/*
 * Shows a list of strings in a dialog and reports which row the user tapped. The Builder packs the
 * theme, a cancelable flag and the items into the fragment's arguments. onCreate reads the items
 * back and hands putExtras a bundle whose selected index is -1. onViewCreated fills the list and,
 * on a tap, calls sendResult with RESULT_OK and the tapped position. The arguments must be set
 * before onCreate runs, because they are dereferenced with !! there.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.annotation.StyleRes
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper

class PhotoPickerDialog : BaseDialogFragment() {

    private lateinit var items: Array<String>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__sms__howto_pick_photo__dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fails with a NullPointerException if the dialog was created without arguments, which is
        // why the Builder sets them in createDialog.
        items = arguments!!.getStringArray(KEY_ITEMS)
        val state = Bundle().apply {
            // -1 is outside the zero-based range of real positions, so it cannot be confused with
            // a tapped row.
            putInt(KEY_SELECTED_INDEX, -1)
        }
        putExtras(state)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The position is zero-based within items, so tapping the second string sends 1.
        view!!.findViewById<ListView>(R.id.list_view).onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            sendResult(Activity.RESULT_OK, Bundle().apply { putInt(KEY_SELECTED_INDEX, position) })
        }
        view.findViewById<ListView>(R.id.list_view).apply {
            // Each string becomes one row using the item layout, in the order of the array.
            adapter = ArrayAdapter(this@PhotoPickerDialog.context, R.layout.vt__sms__howto_pick_photo__dialog__item, items)
        }
    }

    companion object {
        @JvmField
        val KEY_SELECTED_INDEX = UiHelper.withUiPackage("EXTRA_SELECTED_INDEX")
        @JvmField
        val KEY_ITEMS = UiHelper.withUiPackage("EXTRA_ITEMS")
    }

    class Builder(
        context: Context,
        private val items: Array<String>,
        @StyleRes themeId: Int = 0
    ) {
        /**
         * The theme is resolved once, when the Builder is constructed, and every dialog it shows
         * gets the same value.
         */
        private val theme = BaseDialogFragment.resolveTheme(context, themeId)

        private fun toBundle(): Bundle {
            return Bundle().apply {
                putInt(BaseDialogFragment.KEY_THEME, theme)
                putBoolean(BaseDialogFragment.KEY_CANCELABLE, true)
                putStringArray(PhotoPickerDialog.KEY_ITEMS, items)
            }
        }

        private fun createDialog(): PhotoPickerDialog {
            return PhotoPickerDialog().apply {
                arguments = toBundle()
            }
        }

        /**
         * Each call creates and shows a new dialog instance under the given tag.
         */
        fun show(fragmentManager: FragmentManager, tag: String): PhotoPickerDialog {
            return createDialog().apply { show(fragmentManager, tag) }
        }
    }
}
