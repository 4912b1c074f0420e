/*
 * Draws an editing tip that points a hand icon at a slider view and prints a hint line under the
 * hand. layoutGuide must run before drawForeground. It reads the slider's window position, writes
 * the highlighted area into the given RectF and sets the hand's bounds, and drawForeground then
 * uses those bounds to place both the icon and the text. drawBackground leaves the canvas
 * untouched.
 */
package com.video.master.function.guide.edit.decoder

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import com.video.master.R
import com.video.master.function.guide.edit.EditGuideView
import com.video.master.utils.DensityUtils
import me.jessyan.autosize.utils.ScreenUtils

class ModifyBothEndsGuide(private val sliderView: View) : EditGuideView.GuideDecoder() {

    private val handIcon = sliderView.context.getDrawable(R.drawable.ic_guide_hand)
    private val hintText: CharSequence = sliderView.context.getText(R.string.guide_modify_both_ends)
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
        val drawable = handIcon ?: return
        val textWidth = hintPaint.measureText(hintText.toString())
        // Shift everything right when the hint text would start off-screen
        val offsetX = minOf(drawable.bounds.left.toFloat(),
            drawable.bounds.centerX().toFloat() - textWidth / 2).let {
            // Example: the hand's left is at -50 px and 200 px of text is centred at x 10, so
            // min(-50, -90) = -90 and everything is drawn 90 px further right. save runs only
            // here, and the restore at the end checks the same sign, so the two stay paired.
            if (it < 0) {
                canvas.save()
                canvas.translate(-it, 0f)
            }
            it
        }
        drawable.draw(canvas)
        // The text is centred under the hand, and the y given is its baseline, 20 dp below the
        // hand's bottom edge.
        canvas.drawText(hintText.toString(),
            drawable.bounds.centerX().toFloat() - textWidth / 2,
            drawable.bounds.bottom.toFloat() + DensityUtils.dp2px(view.context, 20f), hintPaint)
        if (offsetX < 0) {
            canvas.restore()
        }
    }

    override fun layoutGuide(rectF: RectF, view: EditGuideView) {
        val arrowMargin = DensityUtils.dp2px(view.context, 16f)
        val xy = IntArray(2)
        sliderView.getLocationInWindow(xy)
        val screenSize = ScreenUtils.getScreenSize(view.context)
        // If the slider has scrolled outside the screen width, its x falls back to half the screen
        // width while y is kept.
        if (xy[0] < 0 || xy[0] > screenSize[0]) {
            xy.set(0, screenSize[0] / 2)
        }
        // The highlight covers the slider's full height and its width plus 16 dp on each side.
        arrowMargin.toFloat().let { margin ->
            rectF.set(xy[0] - margin, xy[1].toFloat(), xy[0] + sliderView.measuredWidth + margin,
                xy[1] + sliderView.measuredHeight.toFloat())
        }

        // The hand is centred on the slider's left edge, not its middle, and its top touches the
        // highlight's bottom.
        val arrowCenterX = xy[0]
        val arrowTop = (rectF.bottom + 0).toInt()

        val handIconWidth = DensityUtils.dp2px(view.context, 42.33f)
        val handIconHeight = DensityUtils.dp2px(view.context, 48f)
        val handIconLeft = arrowCenterX - handIconWidth / 2
        handIcon?.setBounds(handIconLeft, arrowTop, handIconLeft + handIconWidth,
            arrowTop + handIconHeight)
    }
}
