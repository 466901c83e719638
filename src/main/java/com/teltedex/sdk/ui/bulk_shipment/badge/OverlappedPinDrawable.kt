/*
 * Pin drawable that adds a pill badge showing a count to CountLabelDrawable. The badge size is
 * measured once in init, from the count text bounds plus padding, and stays fixed afterwards. draw
 * paints the pin and then, only while the pin is not selected, the badge moved by badgeOffset.
 * Tint, alpha and color filter are applied to the badge as well as the pin, and the size getters
 * grow to include the badge's offset area.
 */
package com.teltedex.sdk.ui.bulk_shipment.badge

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import com.teltedex.sdk.ui.bulk_shipment.R
import com.teltedex.sdk.ui.common.metrics.UiHelper
import com.teltedex.sdk.ui.common.view.CountLabelDrawable

/**
 * Specialised pin [CountLabelDrawable] that additionally draws a badge with the number of
 * overlapped items at this location while the pin is not selected.
 */
class OverlappedPinDrawable(context: Context, elevation: Int, count: Int) : CountLabelDrawable(
        context,
        elevation,
        R.drawable.vt__delivery_overlappedpin,
        CountLabelDrawable.Options()
                .setTextColorResId(context, R.color.vt__order_overlapped_pin__text)
                .setTextSize(17.0f)
                .setTypeface(Typeface.create(context.getString(R.string.vt__font_family_medium), Typeface.NORMAL))
                .setTextOffset(0f, UiHelper.dpToPx(context, 4.0f).toFloat())
) {

    // Counter badge's paint
    private val textPaint: Paint = Paint()
    // Counter badge itself
    private val badgeDrawable: Drawable
    // Counter badge text offset from the center
    private val textBaselineOffset: Int

    /**
     * Resolved once in init and applied to textPaint.
     */
    private val badgeTextColor: Int
    private val countText: String
    // Position of the badge relative to the pin
    private val badgeOffset: PointF

    init {
        // The !! throws if the badge resource cannot be loaded.
        badgeDrawable = ContextCompat.getDrawable(context, R.drawable.vt__badge_overlapped)!!
        textBaselineOffset = UiHelper.dpToPx(context, 4.5f)
        badgeTextColor = ContextCompat.getColor(context, R.color.vt__order_overlapped_badge__text)
        // The dp values are converted to pixels, so the badge sits 31dp to the right of the pin's
        // origin and level with its top.
        badgeOffset = PointF(UiHelper.dpToPx(context, 31.0f).toFloat(), UiHelper.dpToPx(context, 0f).toFloat())
        countText = count.toString()

        textPaint.color = badgeTextColor
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = UiHelper.dpToPx(context, 13.0f).toFloat()
        textPaint.typeface = Typeface.create(context.getString(R.string.vt__font_family_medium), Typeface.NORMAL)

        val bounds = Rect()
        // Measures the count text, such as "12", so the badge can fit it.
        textPaint.getTextBounds(countText, 0, countText.length, bounds)

        val paddingH = UiHelper.dpToPx(context, 6.0f)
        val paddingV = UiHelper.dpToPx(context, 3.0f)

        // Text width plus padding on both sides: 20px of text with 6px of padding gives a
        // 32px-wide badge.
        val minWidth = bounds.width() + paddingH + paddingH
        val minHeight = bounds.height() + paddingV + paddingV

        // Called so that later tint, alpha and color filter changes affect only this badge and not
        // other drawables loaded from the same resource.
        badgeDrawable.mutate()
        // Bounds start at the origin; the badge's position comes from the canvas translation in
        // draw.
        badgeDrawable.setBounds(0, 0, minWidth, minHeight)
    }

    override fun draw(canvas: Canvas) {
        // The pin is drawn first so that the badge overlaps it.
        super.draw(canvas)
        if (!isSelected) {
            // Save and restore keep the translation from affecting anything drawn later.
            canvas.save()
            canvas.translate(badgeOffset.x, badgeOffset.y)

            badgeDrawable.draw(canvas)

            val bounds = badgeDrawable.bounds

            // Align.CENTER centres the text horizontally, and the baseline is pushed below the
            // badge centre by textBaselineOffset.
            canvas.drawText(countText, bounds.centerX().toFloat(),
                            bounds.centerY().toFloat() + textBaselineOffset, textPaint)

            canvas.restore()
        }
    }

    override fun setTint(tintColor: Int) {
        // Tints the badge through the compat wrapper before the base class tints the pin.
        val wrapped = DrawableCompat.wrap(badgeDrawable)
        DrawableCompat.setTint(wrapped, tintColor)
        super.setTint(tintColor)
    }

    override fun setAlpha(alpha: Int) {
        badgeDrawable.alpha = alpha
        // The text paint takes the alpha too, so the count fades together with the badge.
        textPaint.alpha = alpha
        super.setAlpha(alpha)
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        badgeDrawable.colorFilter = colorFilter
        super.setColorFilter(colorFilter)
    }

    override fun getIntrinsicHeight(): Int {
        // A 20px-tall badge at y offset 0 adds nothing if the pin is taller; the width getters
        // work the same way, so a 32px badge at x offset 93px needs at least 125px.
        return Math.max(super.getIntrinsicHeight(), badgeDrawable.bounds.height() + badgeOffset.y.toInt())
    }

    override fun getIntrinsicWidth(): Int {
        return Math.max(super.getIntrinsicWidth(), badgeDrawable.bounds.width() + badgeOffset.x.toInt())
    }

    override fun getMinimumHeight(): Int {
        return Math.max(super.getMinimumHeight(), badgeDrawable.bounds.height() + badgeOffset.y.toInt())
    }

    override fun getMinimumWidth(): Int {
        return Math.max(super.getMinimumWidth(), badgeDrawable.bounds.width() + badgeOffset.x.toInt())
    }

    companion object

}
