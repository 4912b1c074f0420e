/*
 * Draws a filled rounded rectangle whose edges can each carry a semicircular notch at their
 * midpoint, filled with a solid colour or a top-to-bottom gradient. The constructor reads sizes,
 * colours and notch flags from styled attributes. onLayout rebuilds the outline path from the
 * current size and resets the paint's shader, and onDraw only fills that cached path. Changing
 * radius, gapRadius or gapPos therefore takes effect at the next layout, not on a redraw.
 */
package com.video.master.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.video.master.StyleableAttrs

class GapRoundRectView : View {
    var radius = 32f
    var gapRadius = 32f
    private var startColor = Color.WHITE
    private var endColor = Color.WHITE
    // 缺口位置标志: 0x0010 上, 0x0100 右, 0x1000 下, 0x0001 左
    var gapPos = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        .apply {
            style = Paint.Style.FILL
            color = Color.WHITE
        }
    private val path = Path()
    private val rect = RectF()

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // Attributes are read by index: 1 notch flags, 4 corner radius, 2 notch radius, 3 start
        // colour, 0 end colour. Missing ones keep the field defaults or white.
        val typeArray = context.obtainStyledAttributes(attrs, StyleableAttrs.GapRoundRectView)
        gapPos = typeArray.getInt(1, 0)
        radius = typeArray.getDimension(4, radius)
        gapRadius = typeArray.getDimension(2, gapRadius)
        startColor = typeArray.getColor(3, Color.WHITE)
        endColor = typeArray.getColor(0, Color.WHITE)
        typeArray.recycle()
    }

    /**
     * Equal colours give a plain fill, and different ones give a vertical gradient from the top
     * edge to the bottom. The gradient is built from the current width and height, which is why
     * onLayout calls this again once the size is known.
     */
    fun setGradientColors(startColor: Int, endColor: Int) {
        this@GapRoundRectView.startColor = startColor
        this@GapRoundRectView.endColor = endColor
        if (startColor != endColor) {
            paint.setShader(
                LinearGradient(
                    width / 2f,
                    0f,
                    width / 2f,
                    height.toFloat(),
                    this@GapRoundRectView.startColor,
                    this@GapRoundRectView.endColor,
                    Shader.TileMode.CLAMP
                )
            )
        } else {
            paint.setShader(null)
            paint.color = this@GapRoundRectView.startColor
        }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawPath(this.path, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        setGradientColors(startColor, endColor)
        // The index-set syntax calls RectF.set(left, top, right, bottom), so each corner arc uses
        // an oval radius wide and high, a curve of radius/2. The outline runs clockwise from the
        // top-left corner.
        rect[0f, 0f, radius] = radius
        path.reset()
        path.moveTo(0f, gapRadius)
        path.arcTo(rect, 180f, 90f)
        // Each notch is a circle of radius gapRadius centred on the edge midpoint, traced with a
        // negative sweep so it bends into the shape. With width 200 and gapRadius 32, the top
        // notch spans x=68 to x=132 and dips to y=32. width / 2 is integer division, so a width of
        // 201 also centres it at 100.
        if ((gapPos and 0x0010) == 0x0010) {
            path.lineTo(width / 2 - gapRadius, 0f)
            rect[(width / 2 - gapRadius), -gapRadius, (width / 2 + gapRadius)] = gapRadius
            path.arcTo(rect, 180f, -180f)
        }
        path.lineTo(width - radius, 0f)
        rect[(width - radius), 0f, width.toFloat()] = radius
        path.arcTo(rect, 270f, 90f)
        if ((gapPos and 0x0100) == 0x0100) {
            path.lineTo(width.toFloat(), height / 2 - gapRadius)
            rect[(width - gapRadius), (height / 2 - gapRadius), (width + gapRadius)] =
                (height / 2 + gapRadius)
            path.arcTo(rect, 270f, -180f)
        }
        path.lineTo(width.toFloat(), height - radius)
        rect[(width - radius), (height - radius), width.toFloat()] = height.toFloat()
        path.arcTo(rect, 0f, 90f)
        if ((gapPos and 0x1000) == 0x1000) {
            path.lineTo(width / 2 + gapRadius, height.toFloat())
            rect[(width / 2 - gapRadius), (height - gapRadius), (width / 2 + gapRadius)] =
                (height + gapRadius)
            path.arcTo(rect, 0f, -180f)
        }
        path.lineTo(radius, height.toFloat())
        rect[0f, (height - radius), radius] = height.toFloat()
        path.arcTo(rect, 90f, 90f)
        if ((gapPos and 0x0001) == 0x0001) {
            path.lineTo(0f, height / 2 + gapRadius)
            rect[-gapRadius, (height / 2 - gapRadius), gapRadius] = (height / 2 + gapRadius)
            path.arcTo(rect, 90f, -180f)
        }
        path.close()
    }
}
