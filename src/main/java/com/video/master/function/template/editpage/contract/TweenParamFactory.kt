/*
 * Builds TweenAnimateParam values for the picture layer at a given index. The frame range and
 * keyframes come from dataModel.picConfigs, and the thresholds come from templateConfig. Both
 * builders fix the rate at DEFAULT_FPS and take the surface size from the FitSizeCalculator
 * output. They differ only in where the layer size comes from and in stopOnFinalFrame, which is
 * false for the GpuLayer variant and true for the explicit-size one.
 */
package com.video.master.function.template.editpage.contract

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.entity.FrameData
import com.video.master.function.template.entity.TemplatePicConfig
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.getOrNull
import com.video.master.utils.orDefaultInt

/** TweenAnimateParam 工厂 */
object TweenParamFactory {
    private const val DEFAULT_FPS = 25

    /**
     * Arguments are passed by position, and several neighbours share a type, so a swapped pair of
     * Ints or Floats still compiles.
     */
    fun create(
        frameFps: Int,
        startFrame: Int,
        endFrame: Int,
        frameData: List<FrameData>?,
        surfaceWidth: Int, surfaceHeight: Int,
        moveOffsetX: Int, moveOffsetY: Int,
        scaleThreshold: Float, positionThreshold: Float,
        scaleOnlyByWidth: Boolean, stopOnFinalFrame: Boolean
    ): TweenAnimateParam = TweenAnimateParam(
        frameFps, startFrame, endFrame, frameData,
        surfaceWidth, surfaceHeight, moveOffsetX, moveOffsetY,
        scaleThreshold, positionThreshold, scaleOnlyByWidth, stopOnFinalFrame
    )

    /**
     * The GpuLayer width and height are truncated to Int and land in moveOffsetX and moveOffsetY
     * by position.
     */
    fun createTweenParam (
        dataModel :TemplateDataModel,
        sourceConfig:FitSizeCalculator,
        glImageView: GpuLayer,
        index: Int,
        scaleOnlyByWidth: Boolean = false,
    ): TweenAnimateParam {
        // templateConfig must be set before either builder runs, because the !! throws otherwise.
        val templateConfig = dataModel.templateConfig!!
        // An index with no picture config yields a null item. The range then takes the
        // orDefaultInt fallbacks 0 and Int.MAX_VALUE, and frameData is null.
        val item: TemplatePicConfig? = dataModel.picConfigs.getOrNull(index)
        val startTime = item?.startFrame.orDefaultInt(0)
        val endTime = item?.endFrame.orDefaultInt(Int.MAX_VALUE)
        val frameDataList = item?.frameData
        return create(
            DEFAULT_FPS,
            startTime,
            endTime, frameDataList,
            sourceConfig.outputWidth, sourceConfig.outputHeight,
            glImageView.width.toInt(), glImageView.height.toInt(),
            templateConfig.scaleThreshold, templateConfig.positionThreshold,
            scaleOnlyByWidth, false
        )
    }

    fun createTweenParamWithSize (
        dataModel :TemplateDataModel,
        sourceConfig:FitSizeCalculator,
        index: Int,
        glImageViewWidth: Int, glImageViewHeight: Int,
        scaleOnlyByWidth: Boolean,
    ): TweenAnimateParam {
        val templateConfig = dataModel.templateConfig!!
        val item: TemplatePicConfig? = dataModel.picConfigs.getOrNull(index)
        val startTime = item?.startFrame.orDefaultInt(0)
        val endTime = item?.endFrame.orDefaultInt(Int.MAX_VALUE)
        val frameDataList = item?.frameData
        return create(
            DEFAULT_FPS,
            startTime,
            endTime, frameDataList,
            sourceConfig.outputWidth, sourceConfig.outputHeight,
            glImageViewWidth, glImageViewHeight,
            templateConfig.scaleThreshold, templateConfig.positionThreshold,
            scaleOnlyByWidth, true
        )
    }


}
