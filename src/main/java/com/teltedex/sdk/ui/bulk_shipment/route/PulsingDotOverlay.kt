/*
 * Draws a map marker made of a fixed dot over a round glow that keeps growing from nothing to full
 * size while fading, which gives a pulse around a location. The companion's create builds the glow
 * as the marker icon. The init block centres the dot inside the icon's bounds and records the
 * icon's full width. Two custom Property objects let ObjectAnimators write the icon's alpha and
 * size, and both animators run together in one lazily built AnimatorSet that startAnimation and
 * stopAnimation start or cancel.
 */
package com.teltedex.sdk.ui.bulk_shipment.route

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.util.Property
import android.view.animation.DecelerateInterpolator
import com.google.android.gms.maps.model.LatLng
import com.teltedex.sdk.ui.bulk_shipment.BulkShipmentResources
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.vulpeszerda.mapoverlayview.MarkerOptions
import com.vulpeszerda.mapoverlayview.MarkerView

class PulsingDotOverlay internal constructor(context: Context, options: MarkerOptions) : MarkerView(context, options) {

    private val dotDrawable: Drawable
    /**
     * Built on first use, which is the first call to either startAnimation or stopAnimation.
     */
    private val animatorSet by lazy { createAnimatorSet() }

    private val markerAlphaProperty: MarkerAlphaProperty
    private val markerSizeProperty: Property<PulsingDotOverlay, Int>
    /**
     * Full glow width, read before any animation shrinks the icon's bounds; it is the end value of
     * the size animation.
     */
    private val iconWidth: Int

    init {
        val rect = icon.bounds
        iconWidth = rect.width()

        dotDrawable = ContextCompat.getDrawable(context, BulkShipmentResources.drawables.vt__map__mylocation_dot)

        val intrinsicWidth = dotDrawable.intrinsicWidth
        val intrinsicHeight = dotDrawable.intrinsicHeight

        // Centres the dot in the icon bounds: with a 152 px icon at 0,0 and a 40 px dot, left and
        // top are 56 and the dot spans 56 to 96 on both axes.
        val top = (rect.height() - intrinsicHeight) / 2
        val left = (rect.width() - intrinsicWidth) / 2 + rect.left

        val bottom = top + rect.top
        val right = left + intrinsicWidth

        dotDrawable.setBounds(left, top + rect.top, right, bottom + intrinsicHeight)

        markerAlphaProperty = MarkerAlphaProperty(Int::class.java, "markerAlpha")
        // Setting this property rewrites the icon's bounds as a square of the given side, centred
        // in the icon's intrinsic size, then invalidates the view so the new size is drawn.
        markerSizeProperty = object : Property<PulsingDotOverlay, Int>(Int::class.java, "markerSize") {

            override operator fun get(`object`: PulsingDotOverlay): Int {
                return icon.bounds.width()
            }

            override operator fun set(`object`: PulsingDotOverlay, value: Int?) {
                val icon = `object`.icon

                val width = icon.intrinsicWidth
                val height = icon.intrinsicHeight

                // For an intrinsic width of 152 and a value of 52, left is 50 and the bounds run
                // from 50 to 102; a value of 0 collapses the icon to its centre point, and a null
                // value throws.
                val left = (width - value!!) / 2
                val top = (height - value) / 2
                icon.setBounds(left, top, left + value, top + value)

                `object`.invalidate()
            }
        }

    }

    override fun onDraw(canvas: Canvas) {
        // Drawing the dot after the superclass keeps it above the glow.
        super.onDraw(canvas)
        dotDrawable.draw(canvas)
    }

    private fun createAnimatorSet(): AnimatorSet =
            AnimatorSet().apply {

                // Both animators share duration, interpolator and infinite restart, so in each
                // cycle the glow grows from 0 to iconWidth while its alpha drops from 0x7F to 0x19
                // out of 255, slows towards the end, then snaps back to small and bright.
                playTogether(
                        ObjectAnimator.ofInt(this@PulsingDotOverlay, markerAlphaProperty, maxMarkerAlpha, minMarkerAlpha).apply {
                            repeatMode = ValueAnimator.RESTART
                            repeatCount = ValueAnimator.INFINITE
                            interpolator = DecelerateInterpolator(2.0f)
                            duration = pulseDuration.toLong()
                        },
                        ObjectAnimator.ofInt(this@PulsingDotOverlay, markerSizeProperty, 0, iconWidth).apply {
                            repeatMode = ValueAnimator.RESTART
                            repeatCount = ValueAnimator.INFINITE
                            interpolator = DecelerateInterpolator(2.0f)
                            duration = pulseDuration.toLong()
                        }
                )

            }

    /**
     * The isRunning check stops a second call from restarting a cycle partway through.
     */
    fun startAnimation() {
        if (!animatorSet.isRunning) {
            animatorSet.start()
        }
    }

    /**
     * Cancelling leaves the icon at whatever size and alpha the animators last set.
     */
    fun stopAnimation() {
        if (animatorSet.isRunning) {
            animatorSet.cancel()
        }
    }

    /**
     * Exposes the icon's alpha to ObjectAnimator; reads go through DrawableCompat, and writes set
     * the drawable's alpha directly and need a non-null value.
     */
    class MarkerAlphaProperty constructor(
            type: Class<Int>,
            name: String
    ) : Property<PulsingDotOverlay, Int>(type, name) {

        override operator fun get(`object`: PulsingDotOverlay): Int {
            return DrawableCompat.getAlpha(`object`.icon)
        }

        override operator fun set(`object`: PulsingDotOverlay, values: Int?) {
            `object`.icon.alpha = values!!
        }

    }

    //region Factory
    companion object PulsingDotFactory {

        /**
         * Radius in dp; the glow's diameter is twice this value after conversion to pixels.
         */
        private val glowRadius = 38

        private val minMarkerAlpha = 0x19
        private val maxMarkerAlpha = 0x7F

        private val pulseDuration = 1500


        /**
         * Anchoring at 0.5, 0.5 centres the glow, and with it the dot, on the given position.
         */
        fun create(context: Context, latLng: LatLng): PulsingDotOverlay =
                PulsingDotOverlay(context, MarkerOptions(latLng)
                        .anchor(0.5f, 0.5f)
                        .icon(createGlowDrawable(context)))

        /**
         * Builds an oval whose width and height both equal the converted diameter, which becomes
         * its intrinsic size; it starts at the minimum alpha, the faint end of the pulse.
         */
        private fun createGlowDrawable(context: Context): Drawable =
                with(UiHelper.dpToPx(context, glowRadius.toFloat()) * 2) {
                    android.graphics.drawable.GradientDrawable().apply {
                        shape = android.graphics.drawable.GradientDrawable.OVAL
                        setSize(this@with, this@with)
                        alpha = minMarkerAlpha
                        setColor(ContextCompat.getColor(context, BulkShipmentResources.colors.vt__map__my_location__glow))
                    }
                }

    }
    //endregion
}
