/*
 * Applies keyframe tween animation from TweenAnimateParam directly to an AnimatableLayer, as a
 * filter, on each rendered frame. applyFrame lets the base class run first. It then picks the
 * keyframe pair for frameTime and works out the progress within the frame interval. Next it
 * composes translation, rotation and scale into the layer's model matrix and sets the layer alpha.
 * Unlike AnimationApplier, it does nothing after endFrame or once the keyframes run out, and it
 * always uses moveOffset and the layer's own normalization.
 */
package com.video.master.function.template.editpage.output

import android.opengl.Matrix
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase
import com.video.master.utils.isNullOrEmpty
import kotlin.math.abs

/**
 * 数据模型配置的动画
 *
 */
class TemplateAnimationFilter(
    private val params: TweenAnimateParam
) : AnimatedFilterBase() {
    init {
        setAnimationEnabled(true)
    }

    override fun applyFrame(fragAlpha: Float, frameTime: Long, layer: AnimatableLayer) {
        // The base behaviour runs first, and the keyframe transforms below are then composed onto
        // the layer's model matrix.
        super.applyFrame(fragAlpha, frameTime, layer)
        if (params.frameData.isNullOrEmpty()) {
            return
        }
        //关键帧动画没有达到对应帧数
        val currentFrameIndex = (frameTime / params.frameInterval).toInt()
        // The range is inclusive at both ends. Outside it, only the base class affects the layer.
        if (currentFrameIndex < params.startFrame || currentFrameIndex > params.endFrame) {
            return
        }
        val frames = params.frameData!!
        // Here size is the last valid index, not the count.
        val size = frames.size - 1
        val startFrameIndex = currentFrameIndex - params.startFrame
        // Example: with startFrame 10, endFrame 30 and 5 keyframes, frame 22 gives index 12, which
        // is past 4, so the frame is skipped.
        if (startFrameIndex < 0 || startFrameIndex > size) {
            return
        }
        // The last keyframe pairs with itself, so its pose holds for that frame interval.
        val endFrameIndex = (if (startFrameIndex == size) startFrameIndex else startFrameIndex + 1)
        val startFrame = frames[startFrameIndex]
        val endFrame = frames[endFrameIndex]
        // Example: frameTime 250 with interval 100 gives (250 - 200) / 100 = 0.5.
        var frameAlpha = (frameTime - (currentFrameIndex * params.frameInterval).toLong()) / params.frameInterval.toFloat()
        if (frameAlpha < 0 || frameAlpha > 1) {
            frameAlpha = 1f
        }
        // Keyframe positions are centred, so 0.5 maps to 0.
        val animationStartX = startFrame.positionX - 0.5f
        val animationStartY = startFrame.positionY - 0.5f
        val animationEndX = endFrame.positionX - 0.5f
        val animationEndY = endFrame.positionY - 0.5f
        applyTranslation(
            layer, animationStartX, animationStartY, animationEndX, animationEndY, frameAlpha
        )
        applyRotation(layer, startFrame.rotation, endFrame.rotation, frameAlpha)
        applyScale(
            layer, startFrame.scaleX, startFrame.scaleY, endFrame.scaleX, endFrame.scaleY, frameAlpha
        )
        applyAlpha(layer, startFrame.alpha, endFrame.alpha, frameAlpha)
    }

    private fun applyTranslation(
        layer: AnimatableLayer,
        animationStartX: Float,
        animationStartY: Float,
        animationEndX: Float,
        animationEndY: Float,
        frameAlpha: Float
    ) {
        // These first values are overwritten by the branch below. The target is the end point only
        // if either axis moves by more than positionThreshold. For example, with threshold 0.01, a
        // move from 0.200 to 0.205 stays at 0.200.
        var targetX = animationEndX
        var targetY = animationEndY
        if (abs(
                animationStartX - animationEndX
            ) > params.positionThreshold || abs(
                animationStartY - animationEndY
            ) > params.positionThreshold
        ) {
            targetX = animationEndX
            targetY = animationEndY
        } else {
            targetX = animationStartX
            targetY = animationStartY
        }
        // Example: start 0.25, target 0.35, progress 0.5 and surfaceWidth 1000 give 300 plus
        // moveOffsetX, in pixels.
        val translateX =
            (animationStartX + frameAlpha * (targetX - animationStartX)) * params.surfaceWidth + params.moveOffsetX
        val translateY =
            (animationStartY + frameAlpha * (targetY - animationStartY)) * params.surfaceHeight + params.moveOffsetY
        // The layer converts pixel offsets into its own normalized space before translating.
        Matrix.translateM(
            layer.modelMatrix(), 0, layer.normalizeX(
                translateX
            ), layer.normalizeY(
                translateY
            ), 0f
        )
    }

    private fun applyRotation(
        layer: AnimatableLayer,
        animationStartRotation: Float,
        animationEndRotation: Float,
        frameAlpha: Float
    ) {
        val rotation =
            (animationStartRotation + frameAlpha * (animationEndRotation - animationStartRotation))
        // The angle is in degrees and turns about -Z, so positive values rotate clockwise on
        // screen.
        Matrix.rotateM(layer.modelMatrix(), 0, rotation, 0f, 0f, -1f)
    }

    private fun applyScale(
        layer: AnimatableLayer,
        animationStartScaleX: Float,
        animationStartScaleY: Float,
        animationEndScaleX: Float,
        animationEndScaleY: Float,
        frameAlpha: Float,
    ) {
        var tempScaleX = animationEndScaleX
        var tempScaleY = animationEndScaleY

        // If neither axis changes by more than scaleThreshold, the scale holds at its start value.
        if (abs(
                animationStartScaleX - animationEndScaleX
            ) > params.scaleThreshold || abs(
                animationStartScaleY - animationEndScaleY
            ) > params.scaleThreshold
        ) {
            tempScaleX = animationEndScaleX
            tempScaleY = animationEndScaleY
        } else {
            tempScaleX = animationStartScaleX
            tempScaleY = animationStartScaleY
        }
        val scaleX = animationStartScaleX + frameAlpha * (tempScaleX - animationStartScaleX)
        // scaleOnlyByWidth applies the X scale to both axes.
        val scaleY =
            if (params.scaleOnlyByWidth) scaleX else animationStartScaleY + frameAlpha * (tempScaleY - animationStartScaleY)
        Matrix.scaleM(layer.modelMatrix(), 0, scaleX, scaleY, 1f)
    }

    private fun applyAlpha(
        layer: AnimatableLayer,
        animationStartAlpha: Float,
        animationEndAlpha: Float,
        frameAlpha: Float
    ) {
        // Alpha is interpolated linearly and is not clamped.
        layer.updateAlpha(animationStartAlpha + frameAlpha * (animationEndAlpha - animationStartAlpha))
    }
}
