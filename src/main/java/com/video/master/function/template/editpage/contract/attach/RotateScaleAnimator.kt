/*
 * Animates a layer over 30 fixed keyframes, 40 ms apart, by rotating and scaling its matrix
 * between neighbouring keyframes. This runs after the base class has applied its own step. The
 * keyframes are built once from the companion tables, and times past the last frame hold the final
 * values.
 */
package com.video.master.function.template.editpage.contract.attach

import android.opengl.Matrix
import com.video.master.function.template.entity.FrameData
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase

/**
 * 30 帧旋转+缩放插值动画 Filter。
 * 起始帧为 0，每帧固定时长 40ms。
 * 旋转角度和缩放百分比均为固定数据，不依赖任何配置。
 */
class RotateScaleAnimator : AnimatedFilterBase() {

    private val frameDurationMs = 40.0f
    private val startIndex = 0
    private val frameCount = 30
    private val totalFrames = startIndex + frameCount
    private val frames: MutableList<FrameData>

    init {
        frames = ArrayList<FrameData>()
        for (i in 0 until frameCount) {
            val data = FrameData()
            // Percent becomes a factor: frame 0 scales by 3.39 and frame 29 by 1.0, with x and y
            // read as adjacent pairs.
            data.scaleX = SCALE_PERCENTS[i * 2] / 100f
            data.scaleY = SCALE_PERCENTS[i * 2 + 1] / 100f
            data.rotation = ROTATIONS[i]
            frames.add(data)
        }
    }

    private fun applyScale(layer: AnimatableLayer, scaleX: Float, scaleY: Float, endX: Float, endY: Float, progress: Float) {
        Matrix.scaleM(layer.matrix, 0, scaleX + (endX - scaleX) * progress, scaleY + (endY - scaleY) * progress, 1f)
    }

    private fun applyRotation(layer: AnimatableLayer, rotation: Float, endRot: Float, progress: Float) {
        Matrix.rotateM(layer.matrix, 0, rotation + (endRot - rotation) * progress, 0f, 0f, -1f)
    }

    override fun applyAnimation(progress: Float, frameTime: Long, layer: AnimatableLayer) {
        super.applyAnimation(progress, frameTime, layer)

        var currentFrame = (frameTime / frameDurationMs).toInt()
        // toInt truncates toward zero, so only times of -40 ms or earlier return here.
        if (currentFrame < startIndex) return
        // From 1160 ms on, both cur and next are 29, so the layer stays at 1.0 scale and 0
        // degrees.
        if (currentFrame > totalFrames) currentFrame = totalFrames

        val maxIndex = frameCount - 1
        var cur = currentFrame - startIndex
        if (cur < 0) return
        if (cur > maxIndex) cur = maxIndex

        val next = if (cur == maxIndex) cur else cur + 1

        val f1 = frames[cur]
        val f2 = frames[next]

        val p = ((frameTime - (currentFrame * frameDurationMs).toLong()) / frameDurationMs).let {
            // Past the end, p exceeds 1 and is clamped: 1500 ms gives 7.5, which becomes 1.
            if (it < 0 || it > 1.0f) 1.0f else it
        }

        // Rotation is multiplied onto the matrix before the scale. Example at 100 ms: frame 2 and
        // p = (100 - 80) / 40 = 0.5. The angle is -12 + 2 * 0.5 = -11, and the scale is 2.84 +
        // (2.565 - 2.84) * 0.5 = 2.7025.
        applyRotation(layer, f1.rotation, f2.rotation, p)
        applyScale(layer, f1.scaleX, f1.scaleY, f2.scaleX, f2.scaleY, p)
    }

    companion object {
        // 30 帧缩放百分比 (x,y 成对共 60 个值)
        private val SCALE_PERCENTS = floatArrayOf(
            339f, 339f, 311.5f, 311.5f, 284f, 284f, 256.5f, 256.5f, 229f, 229f,
            201.5f, 201.5f, 174f, 174f, 146.5f, 146.5f, 119f, 119f, 118.095f, 118.095f,
            117.19f, 117.19f, 116.286f, 116.286f, 115.381f, 115.381f, 114.476f, 114.476f, 113.571f, 113.571f,
            112.667f, 112.667f, 111.762f, 111.762f, 110.857f, 110.857f, 109.952f, 109.952f, 109.048f, 109.048f,
            108.143f, 108.143f, 107.238f, 107.238f, 106.333f, 106.333f, 105.429f, 105.429f, 104.524f, 104.524f,
            103.619f, 103.619f, 102.714f, 102.714f, 101.81f, 101.81f, 100.905f, 100.905f, 100f, 100f
        )

        // 30 帧旋转角度
        private val ROTATIONS = floatArrayOf(
            -16f, -14f, -12f, -10f, -8f, -6f, -4f, -2f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f
        )
    }
}
