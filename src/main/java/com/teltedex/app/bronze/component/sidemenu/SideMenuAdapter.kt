/*
 * Shows side menu entries in a RecyclerView and reports taps to an OnMenuClickListener. setMenus
 * replaces the whole list and redraws every row. Each bound row shows its name and shows its badge
 * only when the count is positive. Its click handler carries that entry and its position.
 */
package com.teltedex.app.bronze.component.sidemenu

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.teltedex.app.bronze.R
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.sidemenu__item.*

class SideMenuAdapter(context: Context, private val listener: OnMenuClickListener) : RecyclerView.Adapter<SideMenuAdapter.SideMenuViewHolder>() {

    // containerView lets the synthetic title and badge lookups resolve against this row's own
    // view.
    class SideMenuViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        companion object {
            fun create(inflater: LayoutInflater, parent: ViewGroup): SideMenuViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself; parent is
                // still passed so its layout params apply.
                val viewItem = inflater.inflate(R.layout.sidemenu__item, parent, false)
                return SideMenuViewHolder(viewItem)
            }
        }

        fun bind(menu: SideMenu, listener: View.OnClickListener) {
            title.text = menu.name
            badge.text = menu.badgeCount.toString()

            // For example, a count of zero or below hides the badge with GONE, so it takes no
            // space.
            if (menu.badgeCount > 0) {
                badge.visibility = View.VISIBLE
            } else {
                badge.visibility = View.GONE
            }

            containerView.setOnClickListener(listener)
        }
    }

    private val inflater = LayoutInflater.from(context)
    private val items = ArrayList<SideMenu>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SideMenuViewHolder {
        return SideMenuViewHolder.create(inflater, parent)
    }

    override fun onBindViewHolder(holder: SideMenuViewHolder, position: Int) {
        val menu = items[position]
        // position is captured at bind time, so the listener reports the position the row had when
        // it was last bound.
        holder.bind(menu, View.OnClickListener { listener.onMenuClick(menu, position) })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setMenus(menus: List<SideMenu>){
        items.clear()
        items.addAll(menus)
        notifyDataSetChanged()
    }

    interface OnMenuClickListener{
        fun onMenuClick(menu: SideMenu, position: Int)
    }
}
