/*
 * Draws an icon with a number over it, placed within the icon's bounds by a TextGravity plus a
 * pixel offset. Options is a chained builder that is filled before construction. The constructor
 * copies its colours, size, typeface, gravity and offset into its own fields and paint once, so
 * changing the Options afterwards does not alter an existing drawable. Toggling isSelected swaps
 * both the icon's drawable state and the text colour. The reported size is the icon's own, so the
 * text must fit inside it.
 */
package com.teltedex.sdk.ui.common.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import com.teltedex.sdk.ui.common.metrics.UiHelper

open class CountLabelDrawable(context: Context, private val count: Int, val iconResId: Int, options: Options) : Drawable() {

    enum class TextGravity {
        TOP, LEFT, LEFT_TOP, LEFT_BOTTOM, RIGHT, RIGHT_TOP, RIGHT_BOTTOM, BOTTOM, CENTER }

    /**
     * `!!` throws a NullPointerException if the resource cannot be loaded as a drawable.
     */
    protected val icon: Drawable = ContextCompat.getDrawable(context, iconResId)!!
    private val paint: Paint = Paint()
    /**
     * Copied rather than shared, because Options.setTextOffset(x, y) mutates its PointF in place
     * and would otherwise move this drawable's text.
     */
    private val textOffset: PointF = PointF(options.textOffset.x, options.textOffset.y)

    private var textColorNormal: Int = 0
    private var textColorSelected: Int = 0
    private var gravity: TextGravity

    /**
     * Selection sets the icon's state, so a state-list icon switches image, and it also sets the
     * text colour; false clears the icon state to an empty array.
     */
    open var isSelected: Boolean = false
        set(value) {
            field = value
            if(value) {
                icon.state = intArrayOf(android.R.attr.state_selected)
                paint.color = textColorSelected
            } else {
                icon.state = intArrayOf()
                paint.color = textColorNormal
            }
            invalidateSelf()
        }

    init {
        // Mutating keeps state, alpha and filter changes from leaking into other drawables loaded
        // from the same resource.
        icon.mutate()
        // The icon sits at (0,0) at its intrinsic size, and draw() positions text from these icon
        // bounds, not from this drawable's own bounds.
        icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)

        textColorNormal = options.textColor
        textColorSelected = options.textColorSelected

        // Options holds the size in dp, and it is converted to pixels here once.
        paint.textSize = UiHelper.dpToPx(context, options.textSize).toFloat()

        options.typeface?.let { paint.typeface = it }

        gravity = options.textGravity

        paint.color = textColorNormal
        paint.isAntiAlias = true
        paint.style = Paint.Style.FILL
        // Centre alignment makes drawText's x the text's horizontal midpoint, which is why the
        // gravity cases offset x by half the text width.
        paint.textAlign = Paint.Align.CENTER
    }

    override fun draw(canvas: Canvas) {
        icon.draw(canvas)

        val bounds = icon.bounds
        val textBounds = Rect()
        // Tight bounds of the digits. Their height places the text vertically, and their
        // exactCenterY later turns that centre into a baseline.
        paint.getTextBounds(count.toString(), 0, count.toString().length, textBounds)

        var x = 0
        var y = 0
        // y is the vertical centre of the text. For RIGHT_BOTTOM, with right 48 and text width 20,
        // x = 38, so the text's right edge sits at 48.
        when(gravity) {
            // Integer division truncates, so a text height of 15 gives y = 7 and the glyphs can
            // poke one pixel above the icon.
            CountLabelDrawable.TextGravity.TOP -> {
                x = bounds.centerX()
                y = textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.LEFT -> {
                x = textBounds.width() / 2
                y = bounds.centerY()
            }
            CountLabelDrawable.TextGravity.LEFT_TOP -> {
                x = textBounds.width() / 2
                y = textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.LEFT_BOTTOM -> {
                x = textBounds.width() / 2
                y = bounds.bottom - textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.RIGHT -> {
                x = bounds.right - textBounds.width() / 2
                y = bounds.centerY()
            }
            CountLabelDrawable.TextGravity.RIGHT_TOP -> {
                x = bounds.right - textBounds.width() / 2
                y = textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.RIGHT_BOTTOM -> {
                x = bounds.right - textBounds.width() / 2
                y = bounds.bottom - textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.BOTTOM -> {
                x = bounds.centerX()
                y = bounds.bottom - textBounds.height() / 2
            }
            CountLabelDrawable.TextGravity.CENTER -> {
                x = bounds.centerX()
                y = bounds.centerY()
            }
        }

        // drawText needs a baseline. Subtracting exactCenterY, which is negative for glyphs above
        // the baseline, converts the centre: with bounds top -12 and bottom 0, exactCenterY is -6,
        // so y = 24 gives baseline 30 and the glyphs span 18..30. The offset is added last, in
        // pixels.
        canvas.drawText(count.toString(), x + textOffset.x, y - textBounds.exactCenterY() + textOffset.y, paint)
    }

    /**
     * Only the icon is tinted, and the count text keeps its paint colour.
     */
    override fun setTint(tintColor: Int) {
        DrawableCompat.setTint(DrawableCompat.wrap(icon), tintColor)
        invalidateSelf()
    }

    /**
     * Alpha is applied to both the icon and the text.
     */
    override fun setAlpha(alpha: Int) {
        icon.alpha = alpha
        paint.alpha = alpha
        invalidateSelf()
    }

    /**
     * The filter affects only the icon, not the count text.
     */
    override fun setColorFilter(filter: ColorFilter?) {
        icon.colorFilter = filter
        invalidateSelf()
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /**
     * No extra room is reserved for the label, so the intrinsic size equals the icon's.
     */
    override fun getIntrinsicHeight(): Int = icon.intrinsicHeight

    override fun getIntrinsicWidth(): Int = icon.intrinsicWidth

    override fun getMinimumHeight(): Int = icon.minimumHeight

    override fun getMinimumWidth(): Int = icon.minimumWidth

    /**
     * A redraw is requested and true is returned for every level change, even though draw() does
     * not read the level.
     */
    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    /**
     * Defaults: 13 dp text, both colours 0 (fully transparent, so the text is invisible until a
     * colour is set), CENTER gravity, the paint's default typeface and a zero offset.
     */
    class Options {

        var textSize: Float = TEXT_SIZE_IN_DP
            private set
        var textColor: Int = 0
            private set
        var textColorSelected: Int = 0
            private set
        var textGravity: TextGravity = TextGravity.CENTER
            private set
        var typeface: Typeface? = null
            private set
        var textOffset = PointF(0f, 0f)
            private set

        /**
         * 텍스트 사이즈 설정
         *
         * @param textSize TextSize in dp
         * @return this
         */
        fun setTextSize(textSize: Float): Options {
            this.textSize = textSize
            return this
        }

        /**
         * 텍스트 색상 설정
         *
         * @param textColor TextColor
         * @return this
         */
        fun setTextColor(textColor: Int): Options {
            this.textColor = textColor
            return this
        }

        /**
         * 선택되었을 때에 텍스트 색상 설정
         *
         * @param textColorSelected TextColor when selected
         * @return this
         */
        fun setTextColorSelected(textColorSelected: Int): Options {
            this.textColorSelected = textColorSelected
            return this
        }

        /**
         * 텍스트 색상 설정
         *
         * @param context Context
         * @param resId TextColor resId
         * @return this
         */
        @Suppress("DEPRECATION")
        fun setTextColorResId(context: Context, @ColorRes resId: Int): Options {
            // A resId of 0 or less leaves both colours unchanged. Otherwise the selected colour
            // comes from the colour state list's state_selected entry, falling back to its default
            // colour, or equals the normal colour when there is no state list.
            if (resId > 0) {
                this.textColor = ContextCompat.getColor(context, resId)
                val colorStateList = ContextCompat.getColorStateList(context, resId)
                textColorSelected = when {
                    colorStateList != null -> colorStateList.getColorForState(intArrayOf(android.R.attr.state_selected), colorStateList.defaultColor)
                    else -> textColor
                }
            }
            return this
        }

        /**
         * set Typeface
         *
         * @param typeface Typeface
         * @return this
         */
        fun setTypeface(typeface: Typeface?): Options {
            this.typeface = typeface
            return this
        }

        fun setTextGravity(gravity: TextGravity): Options {
            this.textGravity = gravity
            return this
        }

        fun setTextOffset(offset: PointF): Options {
            // The caller's PointF is kept itself, so later changes the caller makes to it also
            // change this Options.
            this.textOffset = offset
            return this
        }

        fun setTextOffset(x: Float, y: Float): Options {
            // Writes into the current PointF, so if one was passed to setTextOffset(offset), that
            // caller's object changes as well.
            this.textOffset.set(x, y)
            return this
        }

        companion object {
            private const val TEXT_SIZE_IN_DP = 13f // 텍스트 기본 사이즈
        }
    }

}
