/*
 * Turns a folder of numbered frame images into one BlendListFilter, where each layer shows one
 * frame for a fixed slice of the video timeline. attachFilters picks the source: an assigned
 * frameConfig wins, and otherwise the template config's sequence under the resource root is used
 * if haveImgSquence is set. GPUImageFactory.ensureInit runs before the filter is built. Nothing is
 * appended when either source yields no filter.
 */
package com.video.master.function.template.editpage.contract.attach

import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.entity.ImageFrameConfig
import com.video.master.gpuimage.filter.BlendListFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.file.FileUtils2
import com.video.master.utils.orDefaultInt
import java.io.File

/** 图片序列：按帧率把目录中的序列帧排到时间轴上；lastFrameHold 时最后一张存在的帧保持到视频末尾 */
class ImageSequenceAttacher(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator,
                            private val lastFrameHold: Boolean = false
) : FilterAttacher(dataModel, videoConfig) {

    /**
     * Assign this before attachFilters runs. It also supplies the first frame's start time and the
     * premultipliedBlend flag.
     */
    var frameConfig: ImageFrameConfig? = null

    private fun buildSequenceFilter(
        w: Int, h: Int,
        frameCount: Int, fps: Int, dir: String
    ): ImageFilter? {
        if (fps <= 0 || frameCount <= 0) return null
        // The extension comes only from frame 0000, with png checked before jpg, so a folder
        // without that file adds no sequence at all.
        val ext = findImageExtension(dir)
        if (ext == null) return null

        var lastFrame = -1
        var startTime = frameConfig?.startTime ?: 0L
        // This is integer division: 30 fps gives 33 ms, so 30 frames span 990 ms rather than a
        // full second.
        val frameInterval = 1000 / fps
        val items = mutableListOf<GpuLayer>()
        val needsSlash = !dir.endsWith("/")

        for (i in 0 until frameCount) {
            val framePath = buildString {
                append(dir)
                if (needsSlash) append("/")                      // 目录不以 / 结尾时补上分隔符
                // Four-digit names: 7 gives "0007", 123 gives "0123". From 1000 on, the index
                // is used as is ("1000").
                when { i < 10 -> append("000").append(i)          // 帧序号补前导零
            i < 100 -> append("00").append(i)
            i < 1000 -> append("0").append(i)
            else -> append(i)
                }
                append(ext)
            }
            val end = startTime + frameInterval
            val item = GpuLayer().apply {
                this.startTime = startTime
                // The last slot is stretched to the video duration whether or not its file exists,
                // so the timeline has no gap at the end.
                endTime = if (i == frameCount - 1) videoConfig.duration.toLong() else end
                width = w.toFloat()
                height = h.toFloat()
                // A missing frame keeps its layer with a null bitmap, so later frames keep their
                // time slots.
                bitmapPath = if (FileUtils2.exists(framePath)) framePath else null  // 帧文件不存在时置空
                alpha = 1f
            }
            if (item.bitmapPath != null) lastFrame = i
            items.add(item)
            startTime = end
        }

        if (lastFrameHold) {
            // Extends the last frame that exists. When none exists, lastFrame stays -1 and
            // getOrNull makes this a no-op.
            items.getOrNull(lastFrame)?.endTime = videoConfig.duration.toLong()
        }

        val filter = BlendListFilter(false)
        filter.premultipliedBlend = frameConfig?.blackBlendMode ?: false
        filter.setItems(items)
        return filter
    }

    private fun findImageExtension(dir: String): String? {
        return when {
            File(dir, "0000.png").exists() -> ".png"
            File(dir, "0000.jpg").exists() -> ".jpg"
            else -> null
        }
    }

    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        if (frameConfig != null) {
            // 优先使用 ImageFrameConfig 描述的序列帧
            GPUImageFactory.ensureInit()
            val imgLayer = buildSequenceFilter(
                videoConfig.outputWidth, videoConfig.outputHeight,
                frameConfig!!.frameCount, frameConfig!!.frameFps,
                frameConfig!!.frameAbsoluteDir ?: ""
            )
            if (imgLayer != null) {
                attachFilters.add(imgLayer)
            }
        } else {
            val model = dataModel
            val config  = model.templateConfig!!
            if (!config.haveImgSquence) return
            GPUImageFactory.ensureInit()
            val imgLayer = buildSequenceFilter(
                videoConfig.outputWidth, videoConfig.outputHeight,
                config.frameNumber, config.imageSquenceFPS.orDefaultInt(25),
                model.getResourceRootPath()
            )
            if (imgLayer != null) {
                attachFilters.add(imgLayer)
            }
        }
    }
}
