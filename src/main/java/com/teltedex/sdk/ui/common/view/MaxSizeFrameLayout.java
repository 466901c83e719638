/*
 * Caps how tall and wide this FrameLayout may measure, using pixel limits read from the maxHeight
 * and maxWidth style attributes. Before FrameLayout measures, onMeasure rewrites each incoming
 * measure spec that has a limit. An EXACTLY or AT_MOST size is lowered to the limit and keeps its
 * mode. An UNSPECIFIED spec becomes AT_MOST the limit. A dimension with no limit keeps its spec
 * untouched.
 */
package com.teltedex.sdk.ui.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.teltedex.sdk.ui.common.R;

public class MaxSizeFrameLayout extends FrameLayout {

    /**
     * -1 marks an unset limit; any value above it, including 0, is applied.
     */
    private static final int NO_LIMIT = -1;

    private int maxHeight = NO_LIMIT;

    private int maxWidth = NO_LIMIT;

    public MaxSizeFrameLayout(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MaxSizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MaxSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MaxSizeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            // An attribute left out of the layout keeps NO_LIMIT, so that dimension is not
            // constrained.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxSizeFrameLayout, defStyleAttr, 0);

            maxHeight = a.getDimensionPixelSize(R.styleable.MaxSizeFrameLayout_maxHeight, NO_LIMIT);

            maxWidth = a.getDimensionPixelSize(R.styleable.MaxSizeFrameLayout_maxWidth, NO_LIMIT);

            a.recycle();
        } catch (Throwable t) {
            // Any failure while reading attributes resets both limits, so the view then measures
            // like a plain FrameLayout.
            t.printStackTrace();

            maxHeight = NO_LIMIT;
            maxWidth = NO_LIMIT;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, with maxHeight 300: parent EXACTLY 500 becomes EXACTLY 300, and AT_MOST 200
        // stays AT_MOST 200.
        if (maxHeight > NO_LIMIT) {
            int height = MeasureSpec.getSize(heightMeasureSpec);

            switch (MeasureSpec.getMode(heightMeasureSpec)) {
                case MeasureSpec.EXACTLY:
                    height = Math.min(height, maxHeight);

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
                    break;

                case MeasureSpec.AT_MOST:
                    height = Math.min(height, maxHeight);

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.UNSPECIFIED:
                    // With no parent size to compare, the limit becomes an AT_MOST bound, so the
                    // children can still measure smaller than it.
                    height = maxHeight;

                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
                    break;
            }
        }

        if (maxWidth > NO_LIMIT) {
            // Width follows the same three cases as height.
            int width = MeasureSpec.getSize(widthMeasureSpec);

            switch (MeasureSpec.getMode(widthMeasureSpec)) {
                case MeasureSpec.EXACTLY:
                    width = Math.min(width, maxWidth);

                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                    break;

                case MeasureSpec.AT_MOST:
                    width = Math.min(width, maxWidth);

                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    break;

                case MeasureSpec.UNSPECIFIED:
                    width = maxWidth;

                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
                    break;
            }
        }

        // FrameLayout measures its children and itself against the clamped specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
