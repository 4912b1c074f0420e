/*
 * Draws an inflated guide layout with its bottom center at a given anchor point. It sets no focus
 * rectangle, so the whole screen stays dimmed.
 */
package com.video.master.function.guide.edit.decoder

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.EXACTLY
import com.video.master.R
import com.video.master.function.guide.edit.EditGuideView
import com.video.master.utils.DensityUtils

class EditFunctionGuideDecoder(private val context: Context, private val anchorX: Float, private val anchorY: Float)
  : EditGuideView.GuideDecoder() {

  private val guideView by lazy {
    LayoutInflater.from(context).inflate(R.layout.layout_guide_edit_function,
      null, false)
  }

  override fun drawForeground(canvas: Canvas?, view: EditGuideView) {
    canvas?.save()
    // Example: a guide 300px wide and 400px tall, anchored at (540, 900), is drawn starting from
    // (390, 500).
    canvas?.translate(anchorX - guideView.measuredWidth / 2f,
      anchorY - guideView.measuredHeight)
    guideView.draw(canvas)
    canvas?.restore()
  }

  override fun layoutGuide(rectF: RectF, view: EditGuideView) {
    // The inflated view has no parent, so it must be measured and laid out here, at a fixed width
    // and a 146dp height, before it can be drawn.
    guideView.measure(MeasureSpec.makeMeasureSpec(
      view.context.resources.getDimensionPixelSize(R.dimen.guide_feature_width), EXACTLY),
      MeasureSpec.makeMeasureSpec(DensityUtils.dpToPx(context, 146f), EXACTLY))
    guideView.layout(0, 0, guideView.measuredWidth, guideView.measuredHeight)
  }

  override fun drawBackground(canvas: Canvas?, view: EditGuideView) {

  }
}
