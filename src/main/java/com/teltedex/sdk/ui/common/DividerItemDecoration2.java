/*
 * Draws a divider drawable between RecyclerView items laid out in one direction, and optionally
 * before the first item and after the last. getItemOffsets reserves the divider's intrinsic height
 * (vertical) or width (horizontal) after each item, and before position 0 when the first divider
 * is on. onDraw then paints the drawable into that space using each child's decorated bounds. The
 * drawable comes from the theme's listDivider attribute or is passed in by the caller, and the
 * orientation is checked on construction and on each setOrientation call.
 */
package com.teltedex.sdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration2 extends RecyclerView.ItemDecoration {

    /**
     * A single-entry attribute array, so the theme's list divider is read at index 0.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;
    private int orientation;

    private final boolean showLastDivider;
    private final boolean showFirstDivider;

    /**
     * A scratch rect reused for every child's decorated bounds, so a draw pass allocates no new
     * rects.
     */
    private final Rect tempRect = new Rect();

    public DividerItemDecoration2(Context context, int orientation, boolean showFirstDivider, boolean showLastDivider) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
        // The TypedArray is recycled only after the drawable has been read from it.
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration2(Drawable drawable, int orientation, boolean showFirstDivider, boolean showLastDivider) {
        this.divider = drawable;
        this.showFirstDivider = showFirstDivider;
        this.showLastDivider = showLastDivider;
        setOrientation(orientation);
    }

    /**
     * Only the two LinearLayoutManager constants are accepted; any other value throws and leaves
     * the old orientation in place.
     */
    public void setOrientation(int orientation) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("Invalid orientation. It should be either HORIZONTAL or VERTICAL");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Without a layout manager no dividers are drawn; drawHorizontal also relies on this check
        // because it calls the layout manager directly.
        if (parent.getLayoutManager() == null) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @SuppressLint("NewApi")
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        // The canvas is saved because clipRect below narrows it; restore at the end removes the
        // clip for whatever draws next.
        canvas.save();
        // The horizontal span of each divider lies inside the padding when the list clips to its
        // padding, and otherwise covers the full width.
        final int left;
        final int right;
        //noinspection AndroidLintNewApi
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // i counts attached child views, so this skips the last visible child, while
            // getItemOffsets tests the adapter's last position.
            if (!showLastDivider && i == childCount - 1) {
                // 맨 밑에 divider 있는 것 방지
                continue;
            }
            final View child = parent.getChildAt(i);

            parent.getDecoratedBoundsWithMargins(child, tempRect);

            // The divider sits at the bottom of the reserved margin and follows the child's
            // translation; for example, bounds bottom 300, translationY 12.4 and height 2 give
            // bottom 312 and top 310.
            final int bottom = tempRect.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();

            // The first child also gets a divider at the top of its decorated bounds, which is the
            // space reserved above position 0.
            if (showFirstDivider && i == 0) {
                final int topFirst = tempRect.top;
                divider.setBounds(left, topFirst, right, topFirst + divider.getIntrinsicHeight());
                divider.draw(canvas);
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @SuppressLint("NewApi")
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        canvas.save();
        final int top;
        final int bottom;
        //noinspection AndroidLintNewApi
        if (parent.getClipToPadding()) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            canvas.clipRect(parent.getPaddingLeft(), top,
                    parent.getWidth() - parent.getPaddingRight(), bottom);
        } else {
            top = 0;
            bottom = parent.getHeight();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (!showLastDivider && i == childCount - 1) {
                continue;
            }
            final View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, tempRect);
            // This mirrors the vertical pass along x; for example, bounds right 200, translationX
            // -3.6 and width 1 give right 196 and left 195.
            final int right = tempRect.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - divider.getIntrinsicWidth();

            if (showFirstDivider && i == 0) {
                final int leftFirst = tempRect.left;
                divider.setBounds(leftFirst, top, leftFirst + divider.getIntrinsicWidth(), bottom);
                divider.draw(canvas);
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view with NO_POSITION gets no offset. The adapter's last item also gets none when the
        // last divider is off, and getAdapter must then be non-null.
        int position = parent.getChildLayoutPosition(view);
        if (position == RecyclerView.NO_POSITION
                || (!showLastDivider && position == parent.getAdapter().getItemCount() - 1)) {
            return;
        }
        if (orientation == LinearLayoutManager.VERTICAL) {
            int divHeight = divider.getIntrinsicHeight();
            // Item 0 with the first divider reserves space both above and below it; for example,
            // height 2 gives top 2 and bottom 2, while every other item reserves only the 2 below.
            if (position == 0 && showFirstDivider) {
                outRect.set(0, divHeight, 0, divHeight);
            } else {
                outRect.set(0, 0, 0, divHeight);
            }
        } else {
            int divWidth = divider.getIntrinsicWidth();
            if (position == 0 && showFirstDivider) {
                // This is the horizontal version: item 0 reserves the divider width on its left
                // and right, and other items reserve it only on the right.
                outRect.set(divWidth, 0, divWidth, 0);
            } else {
                outRect.set(0, 0, divWidth, 0);
            }
        }
    }
}
