/*
 * Shows a background behind each RecyclerView row being swiped, as a separate view inside parent
 * rather than inside the row. layoutBackground gives a holder a background, reused from the pool
 * or newly inflated, and sizes it over the row's bounds. updateSwipe then shows the start or end
 * half by swipe direction. recycle hides backgrounds and returns them to the pool. Each background
 * is added to parent once, when created, and afterward is only shown or hidden.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import kotlinx.android.extensions.LayoutContainer

internal class SwipeBackgroundManager(
    private val parent: FrameLayout
) {
    private val inflater = LayoutInflater.from(parent.context)
    /**
     * Each holder keeps the same background across calls until recycle removes it.
     */
    private val holders = HashMap<RecyclerView.ViewHolder, BackgroundViews>()
    /**
     * Hidden backgrounds, still attached to parent, waiting for reuse.
     */
    private val pool = ArrayList<BackgroundViews>()

    init {
        // Pre-inflate one background so the first swipe can reuse it
        for (i in 1 until 2) {
            pool.add(createBackgroundView())
        }
    }

    /**
     * Must run before updateSwipe, which ignores holders without an entry here. For example, a row
     * at left 0, right 1080, top 200 and bottom 360 gets a 1080 by 160 background with topMargin
     * 200.
     */
    fun layoutBackground(viewHolder: RecyclerView.ViewHolder) {
        val bgViews = holders[viewHolder] ?: obtainBackground().apply {
            holders[viewHolder] = this
        }
        val params = FrameLayout.LayoutParams(viewHolder.itemView.right - viewHolder.itemView.left, viewHolder.itemView.bottom - viewHolder.itemView.top).apply {
            topMargin = viewHolder.itemView.top
            leftMargin = viewHolder.itemView.left
        }
        bgViews.containerView.layoutParams = params
        bgViews.containerView.visibility = View.VISIBLE
    }

    fun updateSwipe(viewHolder: RecyclerView.ViewHolder, dX: Float) {
        holders[viewHolder]?.let { backgroundViews ->
            if (dX > 0) {
                backgroundViews.backgroundStart.visibility = View.VISIBLE
                backgroundViews.backgroundEnd.visibility = View.GONE
            } else if (dX < 0) {
                backgroundViews.backgroundStart.visibility = View.GONE
                backgroundViews.backgroundEnd.visibility = View.VISIBLE
            } else {
                backgroundViews.backgroundStart.visibility = View.GONE
                backgroundViews.backgroundEnd.visibility = View.GONE
            }
        }
    }

    /**
     * A null holder releases every assigned background at once.
     */
    fun recycle(holder: RecyclerView.ViewHolder?) {
        if (holder != null) {
            holders.remove(holder)?.let { releaseBackground(it) }
        } else {
            holders.forEach { (_, value) -> releaseBackground(value) }
            holders.clear()
        }
    }

    private fun createBackgroundView(): BackgroundViews {
        // Inflated without a root, so its layout params come only from layoutBackground.
        return inflater.inflate(BulkShipmentResources.layouts.vt__order_list__delivery__inprogress__order__background, null)
            .let { container -> BackgroundViews(container).apply { container.visibility = View.GONE } }
            .apply { parent.addView(containerView) }
    }

    private fun obtainBackground(): BackgroundViews {
        return if (pool.isEmpty()) createBackgroundView() else pool.removeAt(0)
    }
    private fun releaseBackground(backgroundViews: BackgroundViews) {
        backgroundViews.containerView.visibility = View.GONE
        pool.add(backgroundViews)
    }

    class BackgroundViews(override val containerView: View): LayoutContainer {
        val backgroundStart = (containerView.findViewById(BulkShipmentResources.ids.background_start) as FrameLayout?)!!
        val backgroundEnd = (containerView.findViewById(BulkShipmentResources.ids.background_end) as FrameLayout?)!!
    }

    companion object
}
