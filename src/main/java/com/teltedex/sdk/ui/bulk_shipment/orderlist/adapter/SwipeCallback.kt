/*
 * Lets order rows be swiped, never dragged, and reports finished swipes and selection changes to a
 * SwipeListener. Only OrderViewHolder rows get swipe flags and custom drawing; every other holder
 * gets no flags and falls through to the base Callback. While an order row is swiped, the
 * SwipeBackgroundManager is laid out when the swipe starts and updated with the horizontal offset
 * on each draw-over pass. It is recycled in clearView.
 */
package com.teltedex.sdk.ui.bulk_shipment.orderlist.adapter

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper

internal class SwipeCallback(
    private val adapter: SwipeListener,
    private val swipeBackgroundViewHolder: SwipeBackgroundManager
): ItemTouchHelper.Callback() {

    internal enum class SwipeDirection { START, END }

    internal interface SwipeListener {
        /**
         * The position is an adapter position, as taken from the swiped holder.
         */
        fun onSwipe(position: Int, direction: SwipeDirection)
        fun onItemSelected(viewHolder: RecyclerView.ViewHolder)
        fun onItemCleared(viewHolder: RecyclerView.ViewHolder)
    }

    /**
     * Order rows may swipe toward start or end, which follow layout direction; any other holder
     * gets no flags and stays put.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        when (viewHolder) {
            is OrderViewHolder -> makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
            else -> makeMovementFlags(0, 0)
        }

    /**
     * Drag is off here and onMove returns false, so rows can only be swiped.
     */
    override fun isLongPressDragEnabled(): Boolean = false
    override fun isItemViewSwipeEnabled(): Boolean = true

    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
    /**
     * A row must travel 80% of its width before a release counts as a swipe.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float = 0.8f

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        when (viewHolder) {
            is OrderViewHolder -> {
                // In OrderListAdapter this counts the header row at 0, so the first order arrives
                // as 1.
                val targetPosition = viewHolder.adapterPosition
                // A holder removed from the data set, or awaiting an update, has no position and is
                // ignored.
                if (targetPosition != RecyclerView.NO_POSITION) {
                    // Any direction value other than START or END is ignored.
                    when (direction) {
                        ItemTouchHelper.START -> adapter.onSwipe(targetPosition, SwipeDirection.START)
                        ItemTouchHelper.END -> adapter.onSwipe(targetPosition, SwipeDirection.END)
                    }
                }
            }
        }
    }

    /**
     * Order rows are drawn through the default UI helper instead of super.
     */
    override fun onChildDraw(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        when (viewHolder) {
            !is OrderViewHolder -> super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            else -> getDefaultUIUtil().onDraw(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
        }
    }

    override fun onChildDrawOver(canvas: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        when (viewHolder) {
            !is OrderViewHolder -> super.onChildDrawOver(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            else -> {
                // Runs before the default draw-over, so the background gets the current offset dX
                // on every frame of a swipe.
                updateSwipeBackground(viewHolder, dX, actionState)
                getDefaultUIUtil().onDrawOver(canvas, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
            }
        }
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        when (viewHolder) {
            !is OrderViewHolder -> super.onSelectedChanged(viewHolder, actionState)
            else -> {
                getDefaultUIUtil().onSelected(viewHolder.itemView)
                when (actionState) {
                    ItemTouchHelper.ACTION_STATE_IDLE -> adapter.onItemCleared(viewHolder)
                    ItemTouchHelper.ACTION_STATE_SWIPE -> {
                        highlightItem(viewHolder)
                        adapter.onItemSelected(viewHolder)
                    }
                }
            }
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // Runs for every holder; non-order holders pass null to recycle.
        unhighlightItem(viewHolder as? OrderViewHolder)
        when (viewHolder) {
            is OrderViewHolder -> {
                // Runs each time an interaction with an order row ends, before the default helper
                // resets the item view.
                adapter.onItemCleared(viewHolder)
                getDefaultUIUtil().clearView(viewHolder.itemView)
            }
            else -> super.clearView(recyclerView, viewHolder)
        }
    }

    private fun highlightItem(viewHolder: OrderViewHolder) {
        swipeBackgroundViewHolder.layoutBackground(viewHolder)
    }

    private fun unhighlightItem(viewHolder: OrderViewHolder?) {
        swipeBackgroundViewHolder.recycle(viewHolder)
    }

    /**
     * Only the swipe state moves the background; other states leave it unchanged.
     */
    private fun updateSwipeBackground(viewHolder: OrderViewHolder, dX: Float, actionState: Int) {
        when (actionState) {
            ItemTouchHelper.ACTION_STATE_SWIPE -> swipeBackgroundViewHolder.updateSwipe(viewHolder, dX)
        }
    }
}
