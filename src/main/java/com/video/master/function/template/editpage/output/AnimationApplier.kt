/*
 * Works out the keyframe tween in TweenAnimateParam at a given time and writes the result into an
 * AnimationState. Translation, rotation and scale are composed onto the state's 4x4 matrix with
 * android.opengl.Matrix, and alpha is stored beside it. Time is turned into a frame index by
 * dividing by frameInterval. Keyframes are counted from startFrame, and the index is clamped to
 * the last keyframe, so stopOnFinalFrame can hold the final pose. When transformFilter is set, it
 * supplies the position offset and the normalization instead of moveOffset and the surface size.
 * The matrix ops compose onto whatever the matrix already holds, so the caller sets its starting
 * value.
 */
package com.video.master.function.template.editpage.output

import android.opengl.Matrix
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.utils.isNullOrEmpty
import kotlin.math.abs

class AnimationApplier(private val params: TweenAnimateParam) {
    /**
     * When set, its x()/y() replace moveOffsetX/Y and its normalizeX/Y replace division by the
     * surface size.
     */
    var transformFilter: AnimatableLayer? = null

    /**
     * This holds the output of one applyAnimation call: a 16-float OpenGL matrix, and an alpha
     * that starts at 1.
     */
    class AnimationState {
        val matrix = FloatArray(16)
        var alpha = 1f
    }

    fun applyAnimation(time: Long, animationState: AnimationState) {
        // With no keyframes the state is left untouched.
        if (params.frameData.isNullOrEmpty()) return

        // Example: time 250 with frameInterval 100 gives index 2.
        val currentFrameIndex = (time / params.frameInterval).toInt()
        if (currentFrameIndex < params.startFrame) return
        // Past endFrame, the animation continues only with stopOnFinalFrame, and the clamp below
        // then pins it to the last keyframe.
        if (currentFrameIndex > params.endFrame && !params.stopOnFinalFrame) return

        val frames = params.frameData!!
        val frameCount = frames.size
        // A single keyframe applies at every frame index from startFrame on.
        val startFrameIndex = if (frameCount == 1) 0 else currentFrameIndex - params.startFrame
        if (startFrameIndex < 0) return

        val endFrameIndex = frameCount - 1
        // Example: with 5 keyframes and startFrameIndex 7, index 4 is used.
        val validStartFrameIndex = if (startFrameIndex > endFrameIndex) endFrameIndex else startFrameIndex
        // At the last keyframe, start and end are the same frame, so the pose holds still.
        val endFrameIndexWithOffset = if (validStartFrameIndex == endFrameIndex) validStartFrameIndex else validStartFrameIndex + 1

        val startFrame = frames[validStartFrameIndex]
        val endFrame = frames[endFrameIndexWithOffset]
        // This is the fraction of the current frame interval that has passed: (250 - 200) / 100 =
        // 0.5 in the example above.
        var frameProgress = (time - (currentFrameIndex * params.frameInterval).toLong()) / params.frameInterval.toFloat()

        // With a single keyframe, or an out-of-range fraction, the end keyframe's values are used
        // as they are.
        if (frameProgress < 0 || frameProgress > 1 || frameCount == 1) {
            frameProgress = 1f
        }

        // Keyframe positions are shifted so that 0.5 becomes the centre at 0. For example,
        // positionX 0.75 becomes 0.25.
        val startPosX = startFrame.positionX - 0.5f
        val startPosY = startFrame.positionY - 0.5f
        val endPosX = endFrame.positionX - 0.5f
        val endPosY = endFrame.positionY - 0.5f

        // Each Matrix call post-multiplies, so vertices are scaled first, then rotated, then
        // translated.
        applyTranslation(time, animationState.matrix, startPosX, startPosY, endPosX, endPosY, frameProgress)
        applyRotation(animationState.matrix, startFrame.rotation, endFrame.rotation, frameProgress)
        applyScale(animationState.matrix, startFrame.scaleX, startFrame.scaleY, endFrame.scaleX, endFrame.scaleY, frameProgress)
        applyAlpha(animationState, startFrame.alpha, endFrame.alpha, frameProgress)
    }

    private fun applyTranslation(
        time: Long,
        matrix: FloatArray,
        startPosX: Float,
        startPosY: Float,
        endPosX: Float,
        endPosY: Float,
        frameProgress: Float
    ) {
        // If neither axis moves by more than positionThreshold, the end equals the start and the
        // layer does not move. Both axes share this one test.
        val adjustedEndPosX = if (abs(startPosX - endPosX) > params.positionThreshold || abs(
                startPosY - endPosY
            ) > params.positionThreshold
        ) endPosX else startPosX
        val adjustedEndPosY = if (abs(startPosX - endPosX) > params.positionThreshold || abs(
                startPosY - endPosY
            ) > params.positionThreshold
        ) endPosY else startPosY

        // Example: start 0.25, end 0.35, progress 0.5 and width 1000 give 300 pixels plus the
        // offset.
        val positionX = (startPosX + frameProgress * (adjustedEndPosX - startPosX)) * params.surfaceWidth + if (transformFilter != null) transformFilter!!.x() else params.moveOffsetX.toFloat()
        val positionY = (startPosY + frameProgress * (adjustedEndPosY - startPosY)) * params.surfaceHeight + if (transformFilter != null) transformFilter!!.y() else params.moveOffsetY.toFloat()
        Matrix.translateM(matrix, 0, toNormalizedX(positionX), toNormalizedY(positionY), 0f)
    }

    private fun applyRotation(matrix: FloatArray, startRotation: Float, endRotation: Float, frameProgress: Float) {
        val rotation = startRotation + frameProgress * (endRotation - startRotation)
        // Matrix.rotateM takes degrees. Rotating about -Z makes a positive keyframe rotation turn
        // clockwise on screen.
        Matrix.rotateM(matrix, 0, rotation, 0f, 0f, -1f)
    }

    private fun applyScale(
        matrix: FloatArray,
        startScaleX: Float,
        startScaleY: Float,
        endScaleX: Float,
        endScaleY: Float,
        frameProgress: Float
    ) {
        // If neither axis changes by more than scaleThreshold, the scale stays at its start value
        // for the whole interval.
        val adjustedEndScaleX = if (abs(startScaleX - endScaleX) > params.scaleThreshold || abs(
                startScaleY - endScaleY
            ) > params.scaleThreshold
        ) endScaleX else startScaleX
        val adjustedEndScaleY = if (abs(startScaleX - endScaleX) > params.scaleThreshold || abs(
                startScaleY - endScaleY
            ) > params.scaleThreshold
        ) endScaleY else startScaleY

        val scaleX = startScaleX + frameProgress * (adjustedEndScaleX - startScaleX)
        // scaleOnlyByWidth reuses the X scale for Y and keeps the aspect ratio.
        val scaleY = if (params.scaleOnlyByWidth) scaleX else startScaleY + frameProgress * (adjustedEndScaleY - startScaleY)
        Matrix.scaleM(matrix, 0, scaleX, scaleY, 1f)
    }

    private fun applyAlpha(animationState: AnimationState, startAlpha: Float, endAlpha: Float, frameProgress: Float) {
        // Alpha is interpolated linearly and is not clamped.
        animationState.alpha = startAlpha + frameProgress * (endAlpha - startAlpha)
    }

    private fun toNormalizedX(x: Float): Float {
        // Without a layer, pixel positions are divided by the surface size, so 300 on a 1000-wide
        // surface gives 0.3.
        return if (transformFilter == null) x / params.surfaceWidth else transformFilter!!.normalizeX(x)
    }

    private fun toNormalizedY(y: Float): Float {
        return if (transformFilter == null) y / params.surfaceHeight else transformFilter!!.normalizeY(y)
    }
}
