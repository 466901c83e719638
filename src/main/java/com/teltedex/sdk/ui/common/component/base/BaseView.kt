/*
 * Inflates a subclass-supplied content view the first time this layout attaches to a window and
 * adds it as a child, with a hook once that is done. The view counts as active while it is
 * attached to a window. Streams passed through takeUntilDetached complete when the lifecycle
 * reports DETACHED.
 */
package com.teltedex.sdk.ui.common.component.base

import android.content.Context
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.teltedex.sdk.core.StateListener
import io.reactivex.Observable

@Suppress("LeakingThis")
abstract class BaseView constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
	: LifecycleFrameLayout(context, attrs, defStyleAttr), StateListener, Availability {
	
	protected var contentView: View? = null
	protected var contentViewInflated: Boolean = false
	
	override fun isActive(): Boolean = ViewCompat.isAttachedToWindow(this)
	
	override fun onAttachedToWindow() {
		// The flag is set before inflating, so a null result or a later reattach never triggers a
		// second inflation.
		if (!contentViewInflated) {
			contentViewInflated = true
			contentView = inflateContentView(LayoutInflater.from(context))
			contentView?.let {
				addView(it)
				onContentViewInflated(it)
			}
		}
		super.onAttachedToWindow()
	}
	
	protected open fun onContentViewInflated(contentView: View) {
	}
	
	protected abstract fun inflateContentView(inflater: LayoutInflater): View?
	
	open fun getString(resId: Int): String {
		return context.getString(resId)
	}
	
	open fun getString(resId: Int, vararg formatArgs: Any): String {
		return context.getString(resId, *formatArgs)
	}
	
	open fun <T> takeUntilDetached(observable: Observable<T>): Observable<T> {
		// Only the DETACHED event ends the stream; other lifecycle events are filtered out and do
		// not complete it.
		return observable.takeUntil(lifecycle.filter { it == LifecycleFrameLayout.LifecycleState.DETACHED })
	}
}
