/*
 * Draws a drawable icon centred horizontally with one line of text centred below it, and dims the
 * icon when disabled. Styled attributes set colours, text size, alphas and content at
 * construction. onMeasure fits icon and text unless given an exact size, and onLayout stores the
 * icon rectangle in bounds. onDraw places both the icon and the text from that rectangle, with the
 * icon fixed at 27dp and internalPadding between icon and text.
 */
package com.video.master.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.video.master.StyleableAttrs
import com.video.master.utils.DensityUtils
import com.video.master.utils.StringUtils2
import kotlin.math.max

class IconTextButton @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) :
    View(context, attrs, defStyle, defStyleRes) {
    private var icon: Drawable? = null
    private var text = ""
    private var textColor = Color.WHITE
    private var textSize = 8f
    private var textAlpha = 0.4f
    private var alpha = 1.0f
    private var iconSize = 0f
    private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bounds = Rect()

    /**
     * Accepts 0 to 1 inclusive and throws IllegalArgumentException otherwise, so an out-of-range
     * alpha attribute makes inflation fail.
     */
    private fun requireValidAlpha(alpha: Float): Float {
        return if (0f <= alpha && alpha <= 1) {
            alpha
        } else {
            throw IllegalArgumentException("alpha must in 0f to 1f")
        }
    }

    init {
        if (context != null) {
            // Indexes: 4 text colour, 3 text alpha, 5 text size, 0 icon alpha, 2 text, 1 icon. The
            // fallback text size is the default 8 converted from sp.
            val typeArray = context.obtainStyledAttributes(attrs, StyleableAttrs.IconTextButton)
            if (typeArray != null) {
                textColor = typeArray.getColor(4, Color.WHITE)
                textAlpha =
                    requireValidAlpha(typeArray.getFloat(3, 1f))
                textSize = typeArray.getDimension(
                    5,
                    DensityUtils.sp2px(context, textSize)
                )
                alpha = requireValidAlpha(typeArray.getFloat(0, 1f))
                text = typeArray.getString(2) ?: ""
                icon = typeArray.getDrawable(1)
                typeArray.recycle()
            }
        }
        textPaint.color = textColor
        textPaint.textSize = textSize
        // Alphas become 0 to 255 paint values; for example, 0.4 gives 102.
        textPaint.alpha = (255 * textAlpha).toInt()
        iconPaint.alpha = (255 * alpha).toInt()
        iconSize = DensityUtils.dip2px(context, 27f).toFloat()
    }

    /**
     * Pixel gap between the bottom of the icon and the text line, also added to the wrap height.
     */
    private val internalPadding by lazy { DensityUtils.dip2px(this.context, 4f) }

    private fun measureHeight(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec);
        val specSize = MeasureSpec.getSize(measureSpec)
        // For AT_MOST and UNSPECIFIED the spec size is ignored. Height is the text line plus the
        // icon plus internalPadding, e.g. a 12px line with a 27dp icon gives 12px plus 27dp
        // plus 4dp.
        return if (specMode != MeasureSpec.EXACTLY) {
            val fontMetrics = textPaint.fontMetrics
            (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading + iconSize).toInt() + internalPadding
        } else {
            specSize
        }
    }

    private fun measureWidth(measureSpec: Int): Int {
        val specMode = MeasureSpec.getMode(measureSpec);
        val specSize = MeasureSpec.getSize(measureSpec)
        return if (specMode != MeasureSpec.EXACTLY) {
            // The wrap width is the wider of text and icon. For example, 40px of text with a 54px
            // icon gives 54, and no padding is added.
            max(textPaint.measureText(text), iconSize).toInt()
        } else {
            specSize
        }
    }

    fun setButtonEnabled(enabled: Boolean) {
        if (this@IconTextButton.isEnabled() != enabled) {
            this@IconTextButton.setEnabled(enabled)
            // Disabling drops the icon alpha to 0.3, which is 76 of 255, and enabling restores it
            // to 255. The text alpha is left unchanged, and nothing happens when the state already
            // matches.
            this@IconTextButton.alpha = if (enabled) 1f else 0.3f
            iconPaint.alpha = (255 * this.alpha).toInt()
            this@IconTextButton.invalidate()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        icon?.bounds = bounds
        // mutate keeps this alpha change from reaching other drawables that share the icon's
        // constant state.
        icon?.mutate()?.alpha = iconPaint.alpha
        icon?.draw(canvas)
        val textWidth = textPaint.measureText(text)
        val fontMetrics = textPaint.fontMetrics
        val textHeight = (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading)
        val textX = (width - textWidth) / 2
        // The baseline is set so the bottom of the text lands one full line height below the icon
        // bottom plus padding.
        val textY = bounds.bottom + internalPadding + textHeight - textPaint.fontMetrics.bottom
        canvas.drawText(text, textX, textY, textPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Icon, padding and text line are centred vertically as one block. For example, height
        // 100, icon 54, text 20 and padding 8 put the icon top at 9.
        val iconX = (width - iconSize) / 2
        textPaint.measureText(text)
        val fontMetrics = textPaint.fontMetrics
        val textHeight = (fontMetrics.bottom - fontMetrics.top + fontMetrics.leading)
        val iconY = (height - (iconSize + textHeight + internalPadding)) / 2
        bounds.set(
            iconX.toInt(),
            iconY.toInt(),
            (iconX + iconSize).toInt(),
            (iconY + iconSize).toInt()
        )
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec))
    }

    /**
     * These setters only invalidate, so the size computed in onMeasure is not redone for new text
     * or a new icon.
     */
    fun setIcon(icon: Drawable) {
        this.icon = icon
        invalidate()
    }

    fun setIcon(@DrawableRes id: Int) {
        this.icon = ResourcesCompat.getDrawable(resources, id, null)
        invalidate()
    }

    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setText(@StringRes id: Int) {
        this.text = StringUtils2.getStringById(id)
        invalidate()
    }
}
