/*
 * Base class for resolvers that each hold one config of type T and a ResolveContext, whose
 * dataModel and videoConfig subclasses use. It provides shared helpers for them: building a
 * frame-animation parameter from a JSON file under the resource directory, counting filters across
 * layer resolvers, filling in default durations, and resolving image sources through PathResolver.
 */
package com.video.master.function.template.editpage.contract.v2

import com.google.gson.reflect.TypeToken
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.PathResolver
import com.video.master.function.template.editpage.contract.TemplateConfigV2
import com.video.master.function.template.editpage.contract.TweenAnimateParam
import com.video.master.function.template.entity.FrameData
import com.video.master.utils.JsonUtils
import com.video.master.utils.file.FileUtils2
import java.io.File

/**
 * 配置处理基类
 * 包含所有契约解析器类的公共属性和方法
 */
abstract class TemplateConfigResolver<T>(
    val config: T,
    protected val input: ResolveContext
) {
    protected val dataModel = input.dataModel
    protected val outputConfig = input.videoConfig

    class ArgumentException(msg: String) : Exception(msg)
    class FrameListTypeToken : TypeToken<List<FrameData>>()

    companion object {
        val operators = listOf("+", "-", "*", "/")
        val dimensionKeys = listOf("ratio", "width", "height")
    }

    protected fun buildFrameSequence(animation: TemplateConfigV2.FrameAnimation?): TweenAnimateParam? {
        if (animation == null) return null
        val frameJsonFile = File(dataModel.getResourceDir(), animation.frameJsonPath)
        // A missing frame file means no animation, so callers get null rather than an exception.
        if (!frameJsonFile.exists()) return null

        // The TypeToken keeps the generic List<FrameData> type for the JSON parser. Content that
        // cannot be parsed into a list gives null.
        val frameList = JsonUtils.fromJson(FileUtils2.readFile(frameJsonFile.absolutePath), FrameListTypeToken().type) as List<FrameData>? ?: return null
        return TweenAnimateParam(
            frameFps = animation.frameFps,
            startFrame = animation.startFrame,
            endFrame = animation.endFrame,
            frameData = frameList,
            surfaceWidth = outputConfig.outputWidth,
            surfaceHeight = outputConfig.outputHeight,
            moveOffsetX = (outputConfig.outputWidth * animation.offsetXBaseOnWidthRatio).toInt(),
            moveOffsetY = (outputConfig.outputWidth * animation.offsetYBaseOnWidthRatio).toInt(),
            scaleThreshold = 0f,
            positionThreshold = 0f,
            scaleOnlyByWidth = false,
            stopOnFinalFrame = animation.stopOnFinalFrame
        )
    }

    /**
     * Each layer counts 1 for a glFilter plus its filter list. For example, a layer with a
     * glFilter and 2 filters plus a layer with only 1 filter gives 4.
     */
    protected fun countElements(): Int =
        input.layerResolvers.sumOf { (if (it.glFilter != null) 1 else 0) + it.filters.size }

    /**
     * -1 marks "no own duration" and falls back to the output video's duration. Any other value,
     * even 0, is used as given.
     */
    protected fun resolveDuration(duration: Long): Long =
        if (duration != -1L) duration else outputConfig.duration

    protected fun resolveImageSource(imageSource: String): String? {
        val resolved = PathResolver.resolvePath(imageSource, dataModel)
        // 解析结果为 null 时返回 null，非字符串时退回原始值
        return if (resolved != null && resolved !is String) imageSource else resolved as String?
    }
}
