/*
 * Holds a video background choice: none, blurred, or a solid colour with an opacity.
 */
package com.video.master.function.edit.bgcolor

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange

class VideoBgParams(
    type: BgType,
    @ColorInt
    color: Int? = null,
    @FloatRange(from = 0.0, to = 1.0)
    opacity: Float? = null
) {
  enum class BgType {
    NoBg, BlurBg, ColorBg
  }

  var type: BgType = type
  var label: String = ""

  /**
   * A null color falls back to black, and a null opacity falls back to 0.
   */
  var color: Int = color ?: Color.BLACK

  var opacity: Float = opacity ?: 0f
}
