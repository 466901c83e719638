package com.teltedex.sdk.ui.common.view

import com.teltedex.sdk.ui.common.metrics.setVisible
import android.view.View

/**
 * Shows the scroll-to-top button while the list is scrolled back up away from its top, and hides
 * it at the top or while scrolling down.
 */
class ScrollToTopFabManager(private val button: View) {

    init {
        button.setVisible(false)
    }

    fun onScroll(scrollY: Int, dy: Int) {
        if (scrollY == 0 || dy > 0) {
            button.setVisible(false)
        } else if (dy < 0) {
            button.setVisible(true)
        }
    }
}
