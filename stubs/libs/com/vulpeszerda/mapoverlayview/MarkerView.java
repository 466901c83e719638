// Small replacement for MapOverlayView (com.vulpeszerda.mapoverlayview), a library no registry serves; written from its callers.
package com.vulpeszerda.mapoverlayview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/** A view shown over a map at its options' position: it has its icon's intrinsic size and draws the icon. */
public class MarkerView extends View {
    private final MarkerOptions options;

    public MarkerView(Context context, MarkerOptions options) {
        super(context);
        this.options = options;
        options.icon.setBounds(0, 0, options.icon.getIntrinsicWidth(), options.icon.getIntrinsicHeight());
    }

    public Drawable getIcon() {
        return options.icon;
    }

    public LatLng getPosition() {
        return options.position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(options.icon.getIntrinsicWidth(), options.icon.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        options.icon.draw(canvas);
    }
}
