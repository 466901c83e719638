/*
 * A ViewPager the user cannot page. It drops touch and key events and reports that horizontal
 * scrolling is impossible, while setCurrentItem still switches pages in code, always without
 * animation.
 */
package com.teltedex.sdk.ui.common.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent

internal class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun canScrollHorizontally(direction: Int): Boolean = false

    override fun executeKeyEvent(event: KeyEvent): Boolean = false

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean = false

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean = false

}// 스와이프 금지
