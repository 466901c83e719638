package com.teltedex.sdk.ui.common.component

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.teltedex.sdk.ui.common.metrics.setVisible
import com.teltedex.sdk.ui.common.view.IndexScrollerView

/**
 * Shows the number source.step gives for the selected item in a frame while the index scroller
 * is touched.
 */
class FrameIndexIndicator(private val frame: FrameLayout, private val source: Source) : IndexScrollerView.IndexIndicator {

    interface Source {
        fun count(): Int

        fun hasItems(): Boolean

        /** The number shown for selectedIndex, currentIndex being the one shown before. */
        fun step(selectedIndex: Int, currentIndex: Int): Int
    }

    private val label = TextView(frame.context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }
    private var currentIndex = -1

    init {
        frame.addView(label, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun indexAt(position: Int, length: Int): Int {
        val count = source.count()
        if (!source.hasItems() || count <= 0) return -1
        return minOf(position * count / length, count - 1)
    }

    override fun show(index: Int) {
        label.text = source.step(index, currentIndex).toString()
        currentIndex = index
        frame.setVisible(true)
    }

    override fun hide() {
        frame.setVisible(false)
    }
}
