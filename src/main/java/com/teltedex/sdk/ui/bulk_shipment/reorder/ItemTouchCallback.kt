/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. Only
 * SelectableOrderViewHolder rows can be dragged, only up or down, and only after a long press;
 * swiping is off. onMove checks each proposed move with the MoveListener's canMove and canSwap,
 * and caches the verdict for the latest position pair in pendingMove, so repeated calls for that
 * pair don't ask again. onChildDraw clamps the dragged row's vertical offset so it is not drawn
 * over a neighbour that canMove rejects. Starting a drag clears the cache, and drag start and end
 * are passed on to the listener.
 */
package com.teltedex.sdk.ui.bulk_shipment.reorder

import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.NO_POSITION
import android.support.v7.widget.helper.ItemTouchHelper
import kotlin.math.max
import kotlin.math.min

class ItemTouchCallback(private val adapter: MoveListener) : ItemTouchHelper.Callback() {

  /**
   * Supplies the move rules and the drag notifications: onMove needs both canMove and canSwap to
   * pass, while onChildDraw consults canMove alone.
   */
  interface MoveListener {
    fun canMove(fromPosition: Int, toPosition: Int): Boolean
    fun canSwap(fromPosition: Int, toPosition: Int): Boolean
    fun onDragStarted(viewHolder: RecyclerView.ViewHolder?)
    fun onDragEnded(viewHolder: RecyclerView.ViewHolder?)
  }

  /**
   * Rows of any other holder type get no flags, so the helper never starts a drag on them.
   */
  override fun getMovementFlags(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) = if (viewHolder is SelectableOrderViewHolder) {
    makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
  } else {
    makeMovementFlags(0, 0)
  }

  override fun isLongPressDragEnabled() = true

  override fun isItemViewSwipeEnabled() = false

  /**
   * One move decision: the adapter positions that were checked and whether the listener allowed
   * the move.
   */
  data class MoveEvent(val sourceIndex: Int, val targetIndex: Int, val result: Boolean)

  /**
   * Last decision made in onMove; null until the first differing pair is checked in a drag.
   */
  private var pendingMove: MoveEvent? = null

  override fun onMove(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, target: RecyclerView.ViewHolder?): Boolean {
    val fromPosition = viewHolder?.adapterPosition ?: NO_POSITION
    val toPosition = target?.adapterPosition ?: NO_POSITION

    // A holder with no bound adapter position can't be moved, so the helper is told the move
    // failed.
    if (fromPosition == NO_POSITION || toPosition == NO_POSITION) return false

    if (fromPosition != toPosition) {
      // The listener is asked only when the pair differs from the cached one: moving 2 to 3 twice
      // in a row calls canMove and canSwap once, then reuses the stored result.
      val actualMove = if (pendingMove?.sourceIndex != fromPosition || pendingMove?.targetIndex != toPosition) {
        val result = adapter.canMove(fromPosition, toPosition) && adapter.canSwap(fromPosition, toPosition)

        val event = MoveEvent(fromPosition, toPosition, result)
        pendingMove = event

        result
      } else {
        pendingMove!!.result
      }

      if (!actualMove) return false
    }

    // Equal positions and allowed moves both report success to the helper.
    return true
  }

  override fun onSwiped(viewHolder: RecyclerView.ViewHolder?, direction: Int) {}

  // Stops the dragged item from being drawn past a neighbour it may not move to.
  override fun onChildDraw(c: Canvas?,
                           recyclerView: RecyclerView?,
                           viewHolder: RecyclerView.ViewHolder?,
                           dX: Float,
                           dY: Float,
                           actionState: Int,
                           isCurrentlyActive: Boolean) {
    if (recyclerView != null && viewHolder != null) {
      val fromIndex = viewHolder.adapterPosition

      // The offset is also clamped in IDLE, while the row settles back into place.
      if ((actionState == ItemTouchHelper.ACTION_STATE_DRAG || actionState == ItemTouchHelper.ACTION_STATE_IDLE) && fromIndex != NO_POSITION) {

        // The target is the neighbour in the drag direction: the row above when dY is negative, or
        // the row below when dY is positive and the row isn't last; otherwise there is none.
        val targetIndex = when {
          fromIndex > 0 && dY < 0 -> fromIndex - 1
          fromIndex < (recyclerView.adapter?.itemCount ?: 0) - 1 && dY > 0 -> +fromIndex + 1
          else -> NO_POSITION
        }

        if (targetIndex > NO_POSITION && !adapter.canMove(fromIndex, targetIndex)) {
          val targetViewHolder = recyclerView.findViewHolderForLayoutPosition(targetIndex)

          // On an upward drag the offset may not pass the bottom edge of the row above. With a row
          // top of 300 and a neighbour at top 200 with height 100, the limit is 0, so a dY of -40
          // becomes 0. If that neighbour isn't laid out, the limit is the list's top.
          val safeDy = if (targetIndex < fromIndex) {
            if (targetViewHolder != null) {
              max(dY, (targetViewHolder.itemView.top + targetViewHolder.itemView.height - viewHolder.itemView.top).toFloat())
            } else {
              max(dY, (viewHolder.itemView.top * -1).toFloat())
            }
          } else {
            // On a downward drag the row's bottom edge stops at the top of the row below, or at
            // the RecyclerView's height if that row isn't laid out.
            if (targetViewHolder != null) {
              min(dY, (targetViewHolder.itemView.top - viewHolder.itemView.top - viewHolder.itemView.height).toFloat())
            } else {
              min(dY, (recyclerView.height - viewHolder.itemView.top - viewHolder.itemView.height).toFloat())
            }
          }

          super.onChildDraw(c, recyclerView, viewHolder, dX, safeDy, actionState, isCurrentlyActive)
          return
        }
      }
    }

    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
  }

  override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
    super.onSelectedChanged(viewHolder, actionState)

    when (actionState) {
      ItemTouchHelper.ACTION_STATE_DRAG -> {
        // Clears the cached verdict, so the first onMove of the new drag consults the listener.
        pendingMove = null
        adapter.onDragStarted(viewHolder)
      }
      ItemTouchHelper.ACTION_STATE_IDLE -> adapter.onDragEnded(viewHolder)
    }
  }

  override fun clearView(recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?) {
    super.clearView(recyclerView, viewHolder)

    adapter.onDragEnded(viewHolder)
  }
}
