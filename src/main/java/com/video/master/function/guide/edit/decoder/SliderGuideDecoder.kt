/*
 * Highlights a slider and draws a hand, a pointer dot, left and right arrows and a caption beneath
 * it. layoutGuide computes the focus rectangle and sets every drawable's bounds from the slider's
 * window position. drawForeground paints the pieces from those bounds, shifting them all right
 * when any would start left of the screen.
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

/**
 * slider的拖动引导，由手指、箭头图片和文案组成。
 * @param sliderView 需要引导的slider
 * @param titleRes 引导文案
 */
class SliderGuideDecoder(private val sliderView: View, private val titleRes: Int) :
  EditGuideView.GuideDecoder() {

  /**
   * The drawables and caption are loaded once per decoder from the slider's context; a null
   * drawable is simply skipped when drawing.
   */
  private val handDrawable = sliderView.context.getDrawable(R.drawable.ic_guide_hand)
  private val arrowDrawable = sliderView.context.getDrawable(R.drawable.ic_guide_arrow)
  private val pointerDrawable = sliderView.context.getDrawable(R.drawable.ic_circle_pointer)
  private val arrowRightDrawable = sliderView.context.getDrawable(R.drawable.ic_guide_arrow_right)
  private val title = sliderView.context.getText(titleRes)
  private val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
    textSize = DensityUtils.sp2px(sliderView.context, 11f)
    color = Color.WHITE
    typeface = Typeface.createFromAsset(sliderView.context.assets,
      sliderView.context.resources.getString(R.string.font_current_style))
  }

  override fun drawForeground(canvas: Canvas?, view: EditGuideView) {
    canvas?.apply {
      val titleWidth = paint.measureText(title.toString())
      // Finds the leftmost of the pointer, hand, left arrow and caption. If it is negative, the
      // canvas is moved right by that amount so nothing is cut off at the left edge.
      val offset = findMinLeft(pointerDrawable?.bounds?.left,
        handDrawable?.bounds?.left, arrowDrawable?.bounds?.left,
        handDrawable?.bounds?.centerX()?.minus(titleWidth / 2)?.toInt())
      if (offset < 0) {
        save()
        translate(-offset.toFloat(), 0f)
      }
      pointerDrawable?.draw(this)
      handDrawable?.draw(this)
      arrowDrawable?.draw(this)
      arrowRightDrawable?.draw(this)
      handDrawable?.apply {
        // The caption is centered under the hand, with its baseline 20dp below the hand's bottom.
        drawText(title.toString(), bounds.centerX()
          - titleWidth / 2, bounds.bottom.toFloat() + DensityUtils.dpToPx(view.context, 20f), paint)
      }
      if (offset < 0) {
        restore()
      }
    }
  }

  override fun layoutGuide(rectF: RectF, view: EditGuideView) {
    val location = IntArray(2)
    sliderView.getLocationInWindow(location)
    val screenWidth = ScreenUtils.getScreenSize(view.context)[0]
    if (location[0] < 0 || location[0] > screenWidth) {
      location[0] = screenWidth / 2
    }
    val offset = DensityUtils.dpToPx(view.context, 16f)
    // The focus rectangle is the slider widened by 16dp on each side.
    rectF.set(location[0].toFloat() - offset, location[1].toFloat(),
      location[0] + sliderView.measuredWidth.toFloat() + offset,
      location[1] + sliderView.measuredHeight.toFloat())

    val padding = DensityUtils.dpToPx(view.context, 20f)

    // 手势图片
    val handCenterX = location[0] + padding
    // The hand's center sits 20dp right of the slider's left edge, and its top touches the bottom
    // of the focus rectangle.
    val handTop = rectF.bottom.toInt()
    val handWidth = DensityUtils.dpToPx(view.context, 42.33f)
    val handHeight = DensityUtils.dpToPx(view.context, 48f)
    val handLeft = handCenterX - handWidth / 2
    handDrawable?.setBounds(handLeft,
      handTop, handLeft + handWidth, handTop + handHeight)

    // 圆点图片
    val pointerSize = DensityUtils.dpToPx(view.context, 34f)
    // The pointer dot shares the hand's left edge and is centered vertically on the hand's top.
    val pointerTop = handTop - pointerSize / 2
    pointerDrawable?.setBounds(handLeft, pointerTop,
        handLeft + pointerSize, pointerTop + pointerSize)

    // 箭头图片
    val arrowWidth = DensityUtils.dpToPx(view.context, 23.33f)
    val arrowHeight = DensityUtils.dpToPx(view.context, 15f)
    val arrowLeft = handLeft - DensityUtils.dpToPx(view.context, 8f) - arrowWidth
    val arrowTop = handTop + DensityUtils.dpToPx(view.context, 16f)
    arrowDrawable?.setBounds(arrowLeft, arrowTop, arrowLeft + arrowWidth,
      arrowHeight + arrowTop)
    arrowRightDrawable?.setBounds(arrowLeft, arrowTop, arrowLeft + arrowWidth,
      arrowHeight + arrowTop)
    // Shifting by the arrow width plus the hand width plus 16dp puts the right arrow 8dp right of
    // the hand's right edge, matching the left arrow's 8dp gap on the other side.
    val offsetRightArrow = arrowWidth +
      handWidth + DensityUtils.dpToPx(view.context, 16f)
    arrowRightDrawable?.bounds?.offset(offsetRightArrow, 0)
  }

  /**
   * Returns the smallest argument, treating null as 0 when comparing. It returns 0 when there are
   * no arguments or when the winning value is null. Example: (null, -5, 10, -12) starts at 0,
   * drops to -5, then to -12, and returns -12.
   */
  fun findMinLeft(vararg num : Int?) : Int {
    var offset : Int? = num.firstOrNull()
    if (num.isNotEmpty()) {
      var min: Int = offset ?: 0
      for (i in 1 until num.size) {
        val value = num[i]
        val int = value ?: 0
        if (min > int) {
          min = int
          offset = value
        }
      }
    }
    return offset ?: 0
  }

  override fun drawBackground(canvas: Canvas?, view: EditGuideView) {

  }
}
