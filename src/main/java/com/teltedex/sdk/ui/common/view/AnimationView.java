/*
 * Shows the drawable from the android:src attribute as this view's background and runs its
 * animation only while the view is shown. The animation starts when the view is attached while
 * visible or becomes visible. It stops when the view is hidden or detached. The start and stop
 * methods only act when the drawable is an Animatable, so any other drawable is shown as a static
 * background.
 */
package com.teltedex.sdk.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

public class AnimationView extends View {

    /**
     * Set only in init, from android:src; it stays null when the attribute is absent, which turns
     * start and stop into no-ops.
     */
    private Drawable targetDrawable;

    public AnimationView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only android:src is requested, so index 0 of the TypedArray is that attribute; recycle
        // must stay after the last read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src}, defStyleAttr, defStyleRes);

        // -1 is returned when src is unset, and resource ids are positive, so the check below
        // skips that case.
        int targetResId = a.getResourceId(0, -1);
        if (targetResId > -1) {
            targetDrawable = ContextCompat.getDrawable(context, targetResId);
        }

        if (targetDrawable != null) {
            setBackground(targetDrawable);
        }

        a.recycle();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Both INVISIBLE and GONE stop the animation.
        if (visibility == View.VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    public void start() {
        if (targetDrawable != null) {
            if (targetDrawable instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) targetDrawable;

                // The isRunning check keeps a repeated call from restarting a running animation.
                if (!animatableDrawable.isRunning()) {
                    animatableDrawable.start();
                }
            }
        }
    }

    public void stop() {
        if (targetDrawable != null) {
            if (targetDrawable instanceof Animatable) {
                Animatable animatableDrawable = (Animatable) targetDrawable;

                if (animatableDrawable.isRunning()) {
                    animatableDrawable.stop();
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // This pairs with the stop in onDetachedFromWindow; a view attached while hidden waits for
        // onVisibilityChanged instead.
        if (getVisibility() == View.VISIBLE) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        stop();
    }

}
