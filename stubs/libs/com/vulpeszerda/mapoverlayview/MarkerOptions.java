// Small replacement for MapOverlayView (com.vulpeszerda.mapoverlayview), a library no registry serves; written from its callers.
package com.vulpeszerda.mapoverlayview;

import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

/** Where a MarkerView stands on the map, which point of it is anchored there, and what it shows. */
public class MarkerOptions {
    final LatLng position;
    float anchorU;
    float anchorV;
    Drawable icon;

    public MarkerOptions(LatLng position) {
        this.position = position;
    }

    /** Fractions of the view's width and height that sit on the position (0.5, 0.5 = centre). */
    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(Drawable icon) {
        this.icon = icon;
        return this;
    }
}
