/*
 * Highlights an icon and draws an inflated guide layout above it. layoutGuide reads the icon's
 * window position into location, and drawForeground reuses that value, so layout must run before
 * drawing.
 */
package com.video.master.function.guide.edit.decoder

import android.graphics.Canvas
import android.graphics.RectF
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.AT_MOST
import com.video.master.R
import com.video.master.function.guide.edit.EditGuideView
import com.video.master.utils.DensityUtils
import me.jessyan.autosize.utils.ScreenUtils

/**
 * 编辑页的魔法帧功能入口引导
 */
class EditMagicScaleDecoder(private val iconView : View) : EditGuideView.GuideDecoder() {

  private val guideView by lazy {
    LayoutInflater.from(iconView.context).inflate(R.layout.layout_magic_scale_guide, null, false)
  }
  private val location  = IntArray(2)

  override fun drawForeground(canvas: Canvas?, view: EditGuideView) {
    canvas?.save()
    // Centers the guide over the icon. For example, an icon at x 300 that is 60 wide, with a
    // 400-wide guide, gives 300 - 200 + 30 = 130. A negative result is clamped to 0, and the
    // guide's bottom sits 10dp above the icon's top.
    val dx = location[0] - guideView.measuredWidth / 2f + iconView.measuredWidth / 2f

    canvas?.translate(if (dx < 0) {
         0f
       } else {
         dx
       },
    location[1] - guideView.measuredHeight.toFloat() -
      DensityUtils.dpToPx(view.context, 10f))
    guideView.draw(canvas)
    canvas?.restore()
  }

  override fun layoutGuide(rectF: RectF, view: EditGuideView) {
    iconView.getLocationInWindow(location)
    val screenWidth = ScreenUtils.getScreenSize(view.context)[0]
    // An off-screen x falls back to the middle of the screen width, so the focus rectangle stays
    // visible.
    if (location[0] < 0 || location[0] > screenWidth) {
      location[0] = screenWidth / 2
    }

    rectF.set(location[0].toFloat(), location[1].toFloat(),
      location[0] + iconView.measuredWidth.toFloat(), location[1] +
        iconView.measuredHeight.toFloat())
    guideView.measure(
      MeasureSpec.makeMeasureSpec(view.measuredWidth, AT_MOST),
      MeasureSpec.makeMeasureSpec(view.measuredHeight, AT_MOST)
    )
    guideView.layout(0, 0, guideView.measuredWidth, guideView.measuredHeight)
  }

  override fun drawBackground(canvas: Canvas?, view: EditGuideView) {

  }
}
