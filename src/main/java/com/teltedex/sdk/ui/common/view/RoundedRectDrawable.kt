/*
 * Paints a bitmap inside a rounded rectangle. A BitmapShader fills a round rect that follows the
 * drawable's bounds. The shader maps the bitmap unscaled from the canvas origin, and with CLAMP
 * any area beyond the bitmap repeats its edge pixels. The intrinsic size is the bitmap's, so at
 * default sizing the rect and the bitmap coincide.
 */
package com.teltedex.sdk.ui.common.view

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

internal class RoundedRectDrawable(private val bitmap: Bitmap, private val round: Float) : Drawable() {

    private val paint: Paint = Paint()
    /**
     * Stays empty, so nothing is drawn, until bounds are set through onBoundsChange.
     */
    private val rectF: RectF = RectF()
    private val bitmapWidth: Int = bitmap.width
    private val bitmapHeight: Int = bitmap.height

    init {
        paint.isAntiAlias = true
        paint.isDither = true
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    }

    override fun draw(canvas: Canvas?) {
        canvas ?: return
        // The same radius is used for both the x and y corners.
        canvas.drawRoundRect(rectF, round, round, paint)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        rectF.set(bounds)
    }

    override fun setAlpha(alpha: Int) {
        // An unchanged alpha skips the redraw.
        if (this.paint.alpha != alpha) {
            this.paint.alpha = alpha
            this.invalidateSelf()
        }
    }

    override fun setColorFilter(filter: ColorFilter?) {
        // No invalidate is called here, so the filter first shows on the next redraw.
        this.paint.colorFilter = filter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int = bitmapWidth

    override fun getIntrinsicHeight(): Int = bitmapHeight

    override fun setFilterBitmap(filterBitmap: Boolean) {
        paint.isFilterBitmap = filterBitmap
        invalidateSelf()
    }

    override fun setDither(dither: Boolean) {
        paint.isDither = dither
        invalidateSelf()
    }
}
