/*
 * Binds one row of the address type list. It inflates the item layout and fills in the title and
 * example texts. bind also sets the row's selected state and attaches a click listener that passes
 * the row's layout position to the callback.
 */
package com.teltedex.sdk.ui.common.component.settings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.sdk.ui.common.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.vt__settings__address_type_select__dialog__item.*

internal class AddressTypeViewHolder(
    override val containerView: View
) :
    RecyclerView.ViewHolder(containerView),
    LayoutContainer
{
    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): AddressTypeViewHolder {
            return AddressTypeViewHolder(
                inflater.inflate(
                    R.layout.vt__settings__address_type_select__dialog__item,
                    parent,
                    false
                )
            )
        }
    }

    fun bind(
        title: String,
        sample: String,
        selected: Boolean,
        onItemClick: ((Int) -> Unit)?
    ) {
        address_title.text = title
        address_example.text = sample

        // The listener is replaced on every bind, and layoutPosition is read when the click
        // happens, so a recycled row reports the position it holds at that moment.
        containerView.setOnClickListener { onItemClick?.invoke(layoutPosition) }

        containerView.isSelected = selected
    }
}
