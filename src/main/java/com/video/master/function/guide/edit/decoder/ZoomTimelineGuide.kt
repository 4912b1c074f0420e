/*
 * Draws a tip under a slider view: a hand icon tilted 45 degrees, two arrow icons at the hand's
 * left and right edges, and a hint line below. layoutGuide must run first. It sets the highlight
 * RectF to the slider's exact window bounds and stores the hand's rectangle in the bounds field.
 * drawForeground reads that field rather than the hand drawable's own bounds, because drawing
 * moves the drawable's rectangle to the origin. minValue finds the leftmost drawn x so that all
 * parts can be shifted onto the screen together.
 */
package com.video.master.function.guide.edit.decoder

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import com.video.master.R
import com.video.master.function.guide.edit.EditGuideView
import com.video.master.utils.DensityUtils
import me.jessyan.autosize.utils.ScreenUtils

class ZoomTimelineGuide(private val sliderView: View) : EditGuideView.GuideDecoder() {

    private val handIcon = sliderView.context.getDrawable(R.drawable.ic_guide_hand)
    private val arrowIcon = sliderView.context.getDrawable(R.drawable.ic_guide_arrow)
    private val arrowRightIcon = sliderView.context.getDrawable(R.drawable.ic_guide_arrow_right)

    private val hintText: CharSequence = sliderView.context.getText(R.string.guide_zoom_timeline)
    private val bounds = Rect()
    private val hintPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = DensityUtils.sp2px(sliderView.context, 11f)
        color = Color.WHITE
        typeface = Typeface.createFromAsset(
            sliderView.context.assets, sliderView.context.resources.getString(R.string.font_current_style))
    }

    override fun drawBackground(canvas: Canvas?, view: EditGuideView) {

    }

    override fun drawForeground(canvas: Canvas?, view: EditGuideView) {
        if (canvas == null) {
            return
        }

        val textWidth = hintPaint.measureText(hintText.toString())
        // Shift everything right when any part would start off-screen
        val offsetX = minValue(handIcon?.let { bounds.left }, arrowIcon?.bounds?.left,
            handIcon?.let { (bounds.centerX() - textWidth / 2).toInt() }).let {
            // The hand and text entries only count when the hand drawable loaded. A missing entry
            // is null, which minValue treats as 0, so it can never cause a shift.
            if (it < 0) {
                canvas.save()
                canvas.translate(-it.toFloat(), 0f)
            }
            it
        }

        handIcon?.let {
            canvas.save()
            // The pivot is the top centre of the hand's layout rectangle. With the drawable moved
            // to (0, 0), its top-left corner sits on that pivot and the icon swings out from
            // there.
            canvas.translate(bounds.centerX().toFloat(), bounds.top.toFloat())
            canvas.rotate(45f)
            it.bounds.offsetTo(0, 0)
            it.draw(canvas)
            canvas.restore()
        }
        arrowIcon?.draw(canvas)
        arrowRightIcon?.draw(canvas)
        // The text is centred on the unrotated hand rectangle, with its baseline 26 dp below that
        // rectangle's bottom.
        canvas.drawText(hintText.toString(), bounds.centerX().toFloat() - textWidth / 2,
            bounds.bottom.toFloat() + DensityUtils.dp2px(view.context, 26f), hintPaint)
        if (offsetX < 0) {
            canvas.restore()
        }
    }

    // Smallest value, null counting as 0; 0 when there is no value at all
    fun minValue(vararg num: Int?): Int {
        var value = num.getOrNull(0)
        for (index in 1.until(num.size)) {
            val next = num.getOrNull(index) ?: 0
            // Example: for (12, null, -30), 12 is compared with 0 and null is kept, then 0 is
            // compared with -30, ending at -30. A null that wins is stored as null and returned as
            // 0.
            if ((value ?: 0) > next) {
                value = num.getOrNull(index)
            }
        }
        return value ?: 0
    }

    override fun layoutGuide(rectF: RectF, view: EditGuideView) {
        val xy = IntArray(2)
        sliderView.getLocationInWindow(xy)
        val screenSize = ScreenUtils.getScreenSize(view.context)
        // If the slider has scrolled outside the screen width, its x falls back to half the screen
        // width while y is kept.
        if (xy[0] < 0 || xy[0] > screenSize[0]) {
            xy.set(0, screenSize[0] / 2)
        }
        rectF.set(xy[0].toFloat(), xy[1].toFloat(),
            xy[0] + sliderView.measuredWidth.toFloat(), xy[1] + sliderView.measuredHeight.toFloat())

        // The hand's centre is 20 dp right of the slider's left edge, and its top is 18 dp below
        // the slider's bottom.
        val arrowCenterX = xy[0] + DensityUtils.dp2px(view.context, 20f)
        val arrowTop = (rectF.bottom + 0).toInt()

        val handIconWidth = DensityUtils.dp2px(view.context, 42.33f)
        val handIconHeight = DensityUtils.dp2px(view.context, 48f)
        val handIconLeft = arrowCenterX - handIconWidth / 2
        val handIconTop = arrowTop + DensityUtils.dp2px(view.context, 18f)
        bounds.set(handIconLeft, handIconTop, handIconLeft + handIconWidth,
            handIconTop + handIconHeight)
        handIcon?.setBounds(bounds)

        val arrowWidth = DensityUtils.dp2px(view.context, 15.67f)
        val arrowHeight = DensityUtils.dp2px(view.context, 10f)
        // Both arrows are 15.67 by 10 dp and sit 10 dp below the slider. The right arrow is moved
        // by the hand width minus the arrow width, so its right edge lines up with the hand's
        // right edge.
        val arrowTopOffset = arrowTop + DensityUtils.dp2px(view.context, 10f)
        arrowIcon?.setBounds(handIconLeft, arrowTopOffset, handIconLeft + arrowWidth,
            arrowTopOffset + arrowHeight)
        arrowRightIcon?.setBounds(handIconLeft, arrowTopOffset, handIconLeft + arrowWidth,
            arrowTopOffset + arrowHeight)
        arrowRightIcon?.bounds?.offset(handIconWidth - arrowWidth, 0)
    }
}
