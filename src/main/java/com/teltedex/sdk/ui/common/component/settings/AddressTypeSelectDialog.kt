/*
 * Shows a cancelable dialog that lists address type options and sends the tapped choice back
 * through the base dialog's result mechanism. Builder packs the options, the current type, a theme
 * colour and the cancelable flag into the fragment arguments. onCreate unpacks them and registers
 * the current type as extras. onViewCreated fills a RecyclerView whose click callback sends an OK
 * result, with the tapped value under extraAddressType and the positive button under KEY_WHICH.
 */
package com.teltedex.sdk.ui.common.component.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.common.DividerItemDecoration2
import com.teltedex.sdk.ui.common.R
import com.teltedex.sdk.ui.common.component.base.BaseDialogFragment
import com.teltedex.sdk.ui.common.metrics.UiHelper.withUiPackage
import kotlinx.android.synthetic.main.vt__settings__address_type_select__dialog.*

internal class AddressTypeSelectDialog : BaseDialogFragment() {
    companion object {
        /**
         * Public and exposed as a plain static field, so callers can use the same key to read the
         * chosen value from the result.
         */
        @JvmField
        val extraAddressType = withUiPackage("EXTRA_ADDRESS_TYPE")
        private val extraAddressTypeActions = withUiPackage("EXTRA_ADDRESS_TYPE_ACTIONS")
    }

    // Assigned in onCreate from the arguments. Reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var actions: Array<AddressTypeSelectAction>
    private var addressType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getParcelableArray returns Parcelable elements, so each one is cast back. Both !! throw
        // if the dialog was created without Builder arguments.
        actions = arguments!!.getParcelableArray(extraAddressTypeActions)!!
            .map { it as AddressTypeSelectAction }.toTypedArray()
        // Bundle.getInt yields 0 when the key is absent.
        addressType = arguments!!.getInt(extraAddressType)

        // Hands the base class the current type before any row is tapped.
        putExtras(Bundle().apply {
            putInt(extraAddressType, addressType)
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.vt__settings__address_type_select__dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view!!
        recycler_view.layoutManager = LinearLayoutManager(context)
        recycler_view.addItemDecoration(DividerItemDecoration2(context, 1, false, false))
        // The integer passed to this callback is the tapped row's layout position, as supplied by
        // AddressTypeViewHolder.bind.
        val recyclerAdapter = AddressTypeAdapter(actions) {
            // -1 is Activity.RESULT_OK
            sendResult(-1, Bundle().apply {
                putInt(extraAddressType, it)
                putInt(BaseDialogFragment.KEY_WHICH, DialogInterface.BUTTON_POSITIVE)
            })
        }
        // Set before the adapter is attached because setSelectedType does not notify the adapter.
        // Rows bound before the call would keep their old highlight.
        recyclerAdapter.setSelectedType(addressType)
        recycler_view.adapter = recyclerAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class AddressTypeAdapter(
        private val items: Array<AddressTypeSelectAction>,
        private val onItemClick: ((type: Int) -> Unit)?
    ) : RecyclerView.Adapter<AddressTypeViewHolder>() {
        /**
         * Starts at 0, so rows whose type is 0 are highlighted until setSelectedType is called.
         */
        private var selectedType: Int = 0

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): AddressTypeViewHolder {
            return AddressTypeViewHolder.create(
                LayoutInflater.from(parent.context),
                parent
            )
        }

        override fun onBindViewHolder(
            holder: AddressTypeViewHolder,
            position: Int
        ) {
            // A row is marked selected when its type equals selectedType. For example, with
            // selectedType 2, every item whose type is 2 is highlighted, even if there are
            // several.
            holder?.bind(
                items[position].title,
                items[position].description,
                items[position].type == selectedType,
                onItemClick
            )
        }

        fun setSelectedType(type: Int) {
            selectedType = type
        }
    }

    // The only shown way to supply the arguments that onCreate needs.
    class Builder(
        context: Context,
        private val actions: Array<AddressTypeSelectAction>,
        private val type: Int,
        colorRes: Int = 0
    ) {
        /**
         * Resolved once when the Builder is constructed and passed to the dialog under KEY_THEME.
         */
        private val color: Int = resolveTheme(
            context,
            colorRes
        )

        /**
         * Each call builds a new dialog with fresh arguments and returns it after showing it.
         */
        fun show(fragmentManager: FragmentManager, tag: String): AddressTypeSelectDialog =
            build().apply {
                show(fragmentManager, tag)
            }

        private fun createArguments(): Bundle =
            Bundle().apply {
                putInt(BaseDialogFragment.KEY_THEME, color)
                putParcelableArray(extraAddressTypeActions, actions)
                putInt(extraAddressType, type)
                putBoolean(BaseDialogFragment.KEY_CANCELABLE, true)
            }

        private fun build(): AddressTypeSelectDialog =
            AddressTypeSelectDialog().apply {
                arguments = createArguments()
            }
    }
}
