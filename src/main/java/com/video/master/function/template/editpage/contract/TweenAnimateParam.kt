/*
 * Holds the tween settings for one layer: frame rate and range, keyframe list, output surface
 * size, offsets and thresholds.
 */
package com.video.master.function.template.editpage.contract

import com.video.master.function.template.entity.FrameData

data class TweenAnimateParam(
   val frameFps: Int,
   val startFrame: Int,
   val endFrame: Int,
   val frameData: List<FrameData>?,
  val surfaceWidth: Int,
  val surfaceHeight: Int,
  val moveOffsetX: Int,
  val moveOffsetY: Int,
  val scaleThreshold: Float,
  val positionThreshold: Float,
  val scaleOnlyByWidth: Boolean = false,
  val stopOnFinalFrame: Boolean = false,
) {
  /**
   * Milliseconds per frame: 25 fps gives 40 ms.
   */
  val frameInterval: Float get() = 1000f / frameFps
}
