/*
 * Drives one layer's position, rotation, scale and alpha from key frames in params. On each frame,
 * applyFrame turns the frame time into a key-frame index, takes that key frame and the one after
 * it, and blends them linearly by how far the time has moved into the current interval. The
 * helpers change layer.matrix in a fixed order: translate, then rotate, then scale. They then set
 * alpha. Position and scale changes at or below their thresholds are held at the start value, so
 * tiny drifts do not jitter.
 */
package com.video.master.function.edit.keytheme.shorttheme.punk

import android.opengl.Matrix
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase
import com.video.master.utils.isNullOrEmpty
import kotlin.math.abs

internal class KeyFrameTransformFilter(private val params: TweenAnimateParam) : AnimatedFilterBase() {
    init {
        animationEnabled = true
    }

    private fun applyTranslation(layer: AnimatableLayer, fromX: Float, fromY: Float, toX: Float, toY: Float, alpha: Float) {
        var endX = toX
        var endY = toY
        // If neither axis moves by more than positionThreshold, the end is snapped to the start
        // and the layer holds still. For example, with a threshold of 0.01, moving from 0.2 to
        // 0.205 stays at 0.2.
        if (abs(fromX - toX) > params.positionThreshold || abs(fromY - toY) > params.positionThreshold) {
        } else {
            endY = fromY
            endX = fromX
        }
        // The blended position is in surface fractions. It is scaled by the surface size and
        // shifted by the layer offset before mapX/mapY.
        Matrix.translateM(layer.matrix, 0, layer.mapX((fromX + (endX - fromX) * alpha) * params.surfaceWidth + layer.offsetX), layer.mapY((fromY + (endY - fromY) * alpha) * params.surfaceHeight + layer.offsetY), 0f);
    }

    private fun applyRotation(layer: AnimatableLayer, fromAngle: Float, toAngle: Float, alpha: Float) {
        // The rotation axis is (0,0,-1), so a positive angle turns the opposite way to a rotation
        // about +z.
        Matrix.rotateM(layer.matrix, 0, fromAngle + (toAngle - fromAngle) * alpha, 0f, 0f, -1f);
    }

    private fun applyScale(layer: AnimatableLayer, fromX: Float, fromY: Float, toX: Float, toY: Float, alpha: Float) {
        var endX = toX
        var endY = toY
        // Same hold rule as translation, checked against scaleThreshold.
        if (abs(fromX - toX) > params.scaleThreshold || abs(fromY - toY) > params.scaleThreshold) {

        } else {
            endY = fromY;
            endX = fromX;
        }
        Matrix.scaleM(layer.matrix, 0, fromX + (endX - fromX) * alpha, fromY + (endY - fromY) * alpha, 1f)
    }

    private fun applyAlpha(layer: AnimatableLayer, fromAlpha: Float, toAlpha: Float, alpha: Float) {
        layer.setAlpha(fromAlpha + (toAlpha - fromAlpha) * alpha)
    }

    override fun applyFrame(duration: Float, frameTime: Long, `object`: AnimatableLayer) {
        super.applyFrame(duration, frameTime, `object`);
        if (params.frameData.isNullOrEmpty()) {
            return;
        }
        // Example: with frameInterval 40 and frameTime 130, the index is 3.
        var frameIndex = (frameTime / params.frameInterval).toInt()
        if (frameIndex < params.startFrame) {
            return
        }
        // Past endFrame the index is clamped. The progress check below then forces 1, so the layer
        // rests on the final pose.
        if (frameIndex > params.endFrame) {
            frameIndex = params.endFrame;
        }

        val frames = params.frameData!!
        val size = frames.size
        var startIndex = frameIndex - params.startFrame
        if (startIndex < 0) {
            return
        }

        // Key-frame data shorter than the frame range keeps reusing its last entry.
        if (startIndex > size - 1) {
            startIndex = size - 1
        }

        val endIndex: Int
        // On the last key frame the start and end are the same, so every blended value stays
        // constant.
        if (startIndex == size - 1) {
            endIndex = startIndex
        } else {
            endIndex = startIndex + 1
        }

        val start = frames[startIndex] //具体坐标
        //具体的终止坐标
        val end = frames[endIndex];
        // Fraction of the current interval. With the numbers above, (130 - 120) / 40 = 0.25.
        var progress = (frameTime - (frameIndex * params.frameInterval).toLong()) / params.frameInterval
        if (progress < 0f || progress > 1f) {
            progress = 1f
        }
        // Subtracting 0.5 moves key-frame coordinates from 0..1 to -0.5..0.5, so 0.5 lands on the
        // origin.
        applyTranslation(`object`, start.positionX - 0.5f, start.positionY - 0.5f, end.positionX - 0.5f, end.positionY - 0.5f, progress);
        applyRotation(`object`, start.rotation, end.rotation, progress);
        applyScale(`object`, start.scaleX, start.scaleY, end.scaleX, end.scaleY, progress);
        applyAlpha(`object`, start.alpha, end.alpha, progress);
    }
}
