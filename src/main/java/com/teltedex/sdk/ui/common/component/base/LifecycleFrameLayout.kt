/*
 * A FrameLayout that runs its own resume and pause cycle from window attach and detach, visibility
 * changes and AppSession events, and publishes each step on a BehaviorSubject. onResumed and
 * onPaused fire only when "resumed and visible" flips, emitting RESUMED or PAUSED, while attach
 * and detach emit ATTACHED and DETACHED around them.
 */
package com.teltedex.sdk.ui.common.component.base

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.teltedex.sdk.core.StateListener
import com.teltedex.sdk.ui.common.AppSession
import io.reactivex.subjects.BehaviorSubject

open class LifecycleFrameLayout(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), StateListener {

    /**
     * On a plain attach, show and detach a subscriber sees ATTACHED, RESUMED, PAUSED, DETACHED in
     * that order.
     */
    enum class LifecycleState { ATTACHED, RESUMED, PAUSED, DETACHED }

    protected var resumed = false
    protected var viewForeground = false
    /**
     * New subscribers receive the latest state at once.
     */
    protected val lifecycle = BehaviorSubject.create<LifecycleState>()

    protected var appForeground = true
    /**
     * Read once at construction, then recomputed on attach from window visibility and isShown.
     */
    protected var visible = visibility == View.VISIBLE

    open fun resume() {
        resumed = true
        updateResumedState()
    }

    open fun pause() {
        resumed = false
        updateResumedState()
    }

    /**
     * ATTACHED is emitted before any resume, so subscribers always see it before RESUMED for that
     * attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycle.onNext(LifecycleState.ATTACHED)
        val prevVisible = visible
        visible = windowVisibility == View.VISIBLE && isShown
        if (visible != prevVisible) {
            updateResumedState()
        }
        if (!resumed) {
            resume()
        }
        AppSession.addListener(this)
    }

    /**
     * Pausing first means PAUSED is emitted before DETACHED.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (resumed) {
            pause()
        }
        lifecycle.onNext(LifecycleState.DETACHED)
        AppSession.removeListener(this)
    }

    /**
     * isShown also reflects ancestors, so hiding a parent pauses this view too.
     */
    override fun onVisibilityChanged(changedView: View?, visibility: Int) {
        visible = isShown
        updateResumedState()
        super.onVisibilityChanged(changedView, visibility)
    }

    override fun onAppForeground() {
        appForeground = true
        updateResumedState()
    }

    override fun onAppBackground() {
        appForeground = false
        updateResumedState()
    }

    // The view counts as in the foreground while it is resumed and shown.
    protected fun updateResumedState() {
        val prevViewForeground = viewForeground
        val viewForeground = resumed && visible
        if (prevViewForeground != viewForeground) {
            this.viewForeground = viewForeground
            if (viewForeground) {
                onResumed()
            } else {
                onPaused()
            }
        }
    }

    open fun onResumed() {
        lifecycle.onNext(LifecycleState.RESUMED)
    }

    open fun onPaused() {
        lifecycle.onNext(LifecycleState.PAUSED)
    }
}
