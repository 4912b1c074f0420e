/*
 * Draws its text a second time on top of the normal rendering, using a three-stop horizontal
 * gradient that is rebuilt whenever the view's size changes. onSizeChanged must run before the
 * first onDraw, because the shader field is lateinit.
 */
package com.video.master.function.edit.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet

class VipSpecifiedBoldTextView : SpecifiedBoldTextView {

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    super(context, attrs, defStyleAttr)

  private val textBounds = Rect()
  private lateinit var gradientShader: LinearGradient
  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    val width = measuredWidth.toFloat()
    paint.getTextBounds(text.toString(), 0, text.length, textBounds)
    paint.shader = gradientShader
    // Centers the text bounds: x is half the width minus half the text width, and the baseline
    // sits half the text height below the vertical middle.
    canvas?.drawText(text.toString(), width / 2 - textBounds.width() / 2,
      measuredHeight.toFloat() / 2 + textBounds.height() / 2, paint)
  }

  private val gradientColors = intArrayOf(0xffffba39.toInt(), 0xfff4d48c.toInt(), 0xffee9f3f.toInt())
  private val gradientPositions = floatArrayOf(0f, 0.5f, 1f)
  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    gradientShader = LinearGradient(0f, 0f, w.toFloat(), 0f,
      gradientColors, gradientPositions, Shader.TileMode.REPEAT)
  }
}
