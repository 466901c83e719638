package com.teltedex.sdk.ui.common.component

import android.graphics.Color
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.teltedex.sdk.ui.common.metrics.setVisible
import com.teltedex.sdk.ui.common.view.IndexScrollerView

/**
 * Shows the 1-based number of the selected item in a frame while the index scroller is touched.
 * The strip is cut into dataSource.spanCount slots, spread evenly over the items.
 */
class IndexIndicatorView(private val frame: FrameLayout, private val dataSource: DataSource) : IndexScrollerView.IndexIndicator {

    interface DataSource {
        fun count(): Int

        /** The number of slots a strip of width holds, for items itemWidth apart. */
        fun spanCount(width: Int, itemWidth: Int): Int

        fun hasItems(): Boolean
    }

    private val label = TextView(frame.context).apply {
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
    }

    init {
        frame.addView(label, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    override fun indexAt(position: Int, length: Int): Int {
        val count = dataSource.count()
        if (!dataSource.hasItems() || count <= 0) return -1
        val spans = maxOf(dataSource.spanCount(length, maxOf(length / count, 1)), 1)
        val span = minOf(position * spans / length, spans - 1)
        return minOf(span * count / spans, count - 1)
    }

    override fun show(index: Int) {
        label.text = (index + 1).toString()
        frame.setVisible(true)
    }

    override fun hide() {
        frame.setVisible(false)
    }
}
