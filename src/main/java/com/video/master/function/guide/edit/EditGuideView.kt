/*
 * Full-screen overlay that dims everything except focus rectangles and lets pluggable decoders
 * draw around them. GuideBuilder replaces the decoder list and requests a layout. onLayout then
 * asks each decoder for its focus rectangle and builds a clip path from them. onDraw paints
 * decoder backgrounds, then the dim color outside that path, then decoder foregrounds.
 */
package com.video.master.function.guide.edit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View

/**
 * 编辑页的引导图层。
 */
class EditGuideView @JvmOverloads constructor(
  context: Context, attributeSet: AttributeSet? = null,
  defAttrStyle: Int = -1) :
  View(context, attributeSet, defAttrStyle) {

  private val bounds = RectF()
  private val clipPath = Path()
  private val decoders = ArrayList<GuideDecoder>()
  private val overlayColor = Color.parseColor("#A5000000")

  fun builder() = GuideBuilder(this)

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
  }

  override fun onDraw(canvas: Canvas?) {
    for (decoder in decoders) {
      decoder.drawBackground(canvas, this)
    }
    if (!clipPath.isEmpty) {
      canvas?.save()
    // 焦点区域之外才绘制遮罩色
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // clipOutPath is used from API 26 and the DIFFERENCE clip op before that; both keep the
        // focus area out of the dim fill.
        canvas?.clipOutPath(clipPath)
      } else {
        canvas?.clipPath(clipPath, Region.Op.DIFFERENCE)
      }
      canvas?.drawColor(overlayColor)
      canvas?.restore()
    } else {
      canvas?.drawColor(overlayColor)
    }
    for (decoder in decoders) {
      decoder.drawForeground(canvas, this)
    }
  }

  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)
    clipPath.reset()
    for (decoder in decoders) {
      // Reset for each decoder, so a decoder that leaves the rectangle untouched adds no hole and
      // the whole screen stays dimmed for it.
      bounds.set(0f, 0f, 0f, 0f)
      decoder.layoutGuide(bounds, this)
      if (!bounds.isEmpty) {
        clipPath.addRect(bounds, Path.Direction.CCW)
      }
    }
  }

  abstract class GuideDecoder {
    abstract fun drawForeground(canvas: Canvas?, view: EditGuideView)
    /**
     * @param rectF 焦点区域
     */
    abstract fun layoutGuide(rectF : RectF, view : EditGuideView)
    abstract fun drawBackground(canvas: Canvas?, view: EditGuideView)
  }

  class GuideBuilder(private val guideView : EditGuideView) {

    private val pendingDecoders = ArrayList<GuideDecoder>()

    fun addDecoder(decoder: GuideDecoder) : GuideBuilder {
      pendingDecoders.add(decoder)
      return this;
    }

    fun commit() {
      guideView.decoders.addAll(pendingDecoders)
      // Triggers onLayout, which rebuilds the clip path for the new decoders.
      guideView.requestLayout()
      pendingDecoders.clear()
    }

    /**
     * Also empties the view's own decoder list, so commit after clear replaces the guide rather
     * than adding to it.
     */
    fun clear() : GuideBuilder {
      pendingDecoders.clear()
      guideView.decoders.clear()
      return this
    }
  }
}
