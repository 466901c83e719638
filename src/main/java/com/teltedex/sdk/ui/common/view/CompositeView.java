/*
 * A FrameLayout base that builds its content once: createSubViews adds the view returned by
 * createCompositeView as a child, then calls the onViewChanged and bindChildViews hooks in that
 * order. XML inflation triggers it through onFinishInflate, and views built in code can call it
 * themselves.
 */
package com.teltedex.sdk.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public abstract class CompositeView extends FrameLayout {

    /**
     * Set before the work begins, so any later or reentrant call to createSubViews returns without
     * adding a second child.
     */
    private boolean inflated = false;

    public CompositeView(Context context) {
        super(context);
    }

    public CompositeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompositeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CompositeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void createSubViews() {
        if (!inflated) {
            inflated = true;

            View childView = createCompositeView();
            addView(childView);

            onViewChanged();

            bindChildViews();
        }
    }

    @Override
    protected void onFinishInflate() {
        // This runs before super, so the child already exists when the superclass finishes
        // inflation.
        createSubViews();
        super.onFinishInflate();
    }

    protected void onViewChanged() {

    }

    protected void bindChildViews() {

    }

    protected abstract View createCompositeView();

    protected boolean isInflated() {
        return inflated;
    }

}
