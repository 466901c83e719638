/*
 * Lets the user edit the text of one preset in a dialog and return the new text. The Builder
 * stores the preset id and its current value in the arguments. onCreate keeps that value and
 * passes the id to putExtras. onViewCreated wires four controls: confirm sends RESULT_OK with the
 * edited text, cancel calls dismissWithResult, delete-all clears the field, and a text watcher
 * enables or disables buttons. Focus and the soft keyboard are requested after onResume and
 * released in onDismiss.
 */
package com.teltedex.sdk.ui.common.component.sms

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.annotation.StyleRes
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper

class PresetModifyDialog: BaseDialogFragment() {

    /**
     * The original text; confirm stays disabled while the field still equals it.
     */
    private lateinit var value: String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__sms__preset_modify__dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val presetId = arguments!!.getString(KEY_PRESET_ID)
        value = arguments!!.getString(KEY_PRESET_VALUE)
        // Only the id is handed to putExtras here; the edited text travels in the bundle passed to
        // sendResult when the user confirms.
        putExtras(Bundle().apply {
            putString(KEY_PRESET_ID, presetId)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view!!.findViewById<Button>(R.id.btn_modify_confirm).setOnClickListener {
            sendResult(Activity.RESULT_OK, Bundle().apply {
                putString(KEY_PRESET_VALUE, view.findViewById<EditText>(R.id.preset_content).text.toString())
            })
        }

        view.findViewById<Button>(R.id.btn_modify_cancel).setOnClickListener {
            // Cancel passes only an int to dismissWithResult, so no text goes back on this path.
            dismissWithResult(-2)
        }

        view.findViewById<Button>(R.id.btn_modify_delete_all).setOnClickListener {
            // Clearing the field fires the watcher below, which disables both delete-all and
            // confirm.
            view.findViewById<EditText>(R.id.preset_content).text = null
        }
        view.findViewById<EditText>(R.id.preset_content).addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Inside this block, this is true when the field is empty.
                with(editable.isNullOrEmpty()) {
                    view.findViewById<Button>(R.id.btn_modify_delete_all).isEnabled = !this
                    // Example with an original value of "Hi": typing "Hi" leaves confirm disabled,
                    // "Hi!" enables it, and an empty field disables it.
                    view.findViewById<Button>(R.id.btn_modify_confirm).isEnabled = (editable.toString() != value) && !this
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // The text is set only after the watcher is attached, so the watcher runs once for the
        // initial value. If the order were swapped, the buttons would keep their layout defaults.
        view.findViewById<EditText>(R.id.preset_content).setText(value)
    }

    override fun onResume() {
        super.onResume()
        // Focusing and showing the keyboard are deferred to a later main-thread message rather
        // than done directly inside onResume.
        Handler(Looper.getMainLooper()).post {
            view!!.findViewById<EditText>(R.id.preset_content).requestFocus()
            showKeyboard(view!!.findViewById<EditText>(R.id.preset_content))
        }
    }

    override fun onDismiss(di: DialogInterface?) {
        // The view can be null here, so the safe call skips hiding the keyboard when there is no
        // field. The keyboard is hidden before super.onDismiss runs.
        view?.findViewById<EditText>(R.id.preset_content)?.let {
            hideKeyboard(it)
        }
        super.onDismiss(di)
    }


    private fun showKeyboard(view: View) {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT asks for the keyboard without forcing it.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard(view: View) {
        val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the field's window token with no flags to close the keyboard for that window.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        @JvmField
        val KEY_PRESET_ID = UiHelper.withUiPackage("EXTRA_PRESET_ID")
        @JvmField
        val KEY_PRESET_VALUE = UiHelper.withUiPackage("EXTRA_PRESET_VALUE")
    }

    /**
     * Both the id and the initial value are required; the value also serves as the baseline for
     * enabling confirm.
     */
    class Builder(
        context: Context,
        private val id: String,
        private val value: String,
        @StyleRes themeId: Int = 0
    ) {
        private val theme = BaseDialogFragment.resolveTheme(context, themeId)

        private fun toBundle(): Bundle {
            return Bundle().apply {
                putInt(BaseDialogFragment.KEY_THEME, theme)
                putBoolean(BaseDialogFragment.KEY_CANCELABLE, true)
                putString(PresetModifyDialog.KEY_PRESET_ID, id)
                putString(PresetModifyDialog.KEY_PRESET_VALUE, value)
            }
        }

        private fun createDialog(): PresetModifyDialog {
            return PresetModifyDialog().apply {
                arguments = toBundle()
            }
        }

        fun show(fragmentManager: FragmentManager, tag: String): PresetModifyDialog {
            return createDialog().apply { show(fragmentManager, tag) }
        }
    }
}
