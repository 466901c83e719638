package com.teltedex.sdk.ui.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A strip beside a list: touching or dragging along it scrolls the list to the item at that
 * height, while the indicator shows which item that is.
 */
class IndexScrollerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    /**
     * Maps a touch on the strip to an item index and shows it.
     */
    interface IndexIndicator {
        /** The item index for a touch at position along a strip of the given length, or -1 if there are no items. */
        fun indexAt(position: Int, length: Int): Int

        fun show(index: Int)

        fun hide()
    }

    private var recyclerView: RecyclerView? = null
    private var indicator: IndexIndicator? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setIndexIndicator(indicator: IndexIndicator) {
        this.indicator = indicator
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val indicator = indicator ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val position = event.y.toInt().coerceIn(0, maxOf(height - 1, 0))
                val index = indicator.indexAt(position, maxOf(height, 1))
                if (index < 0) {
                    indicator.hide()
                    return false
                }
                recyclerView?.scrollToPosition(index)
                indicator.show(index)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> indicator.hide()
        }
        return true
    }
}
