/*
 * Turns each picture slot of a template into filters. For each slot index up to the template's
 * picNumber, the path from buildPhotoList decides the route. A path containing "mp4" becomes a
 * MaskFrameFilter drawn from the matching effect item, and any other path becomes an
 * AnimatedMatrixFilter holding one fitted, timed GpuLayer. Both routes then append that slot's LUT
 * keyframe filters. The picCount field is set by attachFilters and read by buildPicTransform, so
 * the transform step depends on attachFilters having run first.
 */
package com.video.master.function.template.editpage.contract.attach

import android.graphics.BitmapFactory
import com.video.master.R
import com.video.master.application.WowApplication
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.TweenParamFactory
import com.video.master.function.template.editpage.output.AnimationApplier
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.editpage.output.TemplateAnimationFilter
import com.video.master.function.template.entity.TemplatePicConfig
import com.video.master.function.template.frame.MaskFrameFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.KeyframeFilter
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.MediaUtil
import com.video.master.utils.getOrNull
import com.video.master.utils.isNullOrEmpty

class PictureFilterSource(dataModel: TemplateDataModel, videoConfig: FitSizeCalculator) : FilterAttacher(dataModel, videoConfig) {
    /**
     * Reset at the start of every attachFilters call; buildPicTransform compares against it to
     * spot the last picture.
     */
    private var picCount = 0
    public override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        // Without a template config, no filters are added at all.
        val templateConfig = dataModel.templateConfig ?: return
        picCount = templateConfig.picNumber
        val pictureList = dataModel.buildPhotoList()
        for (index in 0 until picCount) {
            // buildPhotoList must return at least picNumber entries, or this indexing throws.
            val imagePath = pictureList[index]
            // The test is a plain substring match anywhere in the path; everything else is treated
            // as a still image.
            val filters: List<ImageFilter>? = if (imagePath.contains("mp4")) {
                buildMaskFilters(index, imagePath)
            } else {
                buildPictureFilters(index, imagePath)
            }
            // A null result means that slot's prerequisites were missing, so the slot contributes
            // nothing.
            if (filters != null) {
                attachFilters.addAll(filters)
            }
        }
    }

    private fun buildPictureFilters(index: Int, imagePath: String): List<ImageFilter>? {
        // Returns null whenever userPhotos is empty, even though imagePath came from
        // buildPhotoList.
        if (dataModel.userPhotos.isNullOrEmpty()) return null
        val result = ArrayList<ImageFilter>()
        val totalDuration = videoConfig.duration
        // Null when there are fewer pic configs than pictures; addLookupFilters then adds nothing.
        val picConfig = dataModel.picConfigs.getOrNull(index)

        // 基础变换层
        val transformFilter = buildPicTransform(index, imagePath, totalDuration)

        result.add(transformFilter)

        // LUT 处理
        result.addAll(addLookupFilters(index, picConfig))
        return result
    }

    /**
     * Returns a matrix filter holding exactly one layer: the decoded image, timed to its slot and
     * fitted to the output size.
     */
    private fun buildPicTransform(index: Int, imagePath: String, totalDuration: Long): AnimatedMatrixFilter {
        val picConfig = dataModel.picConfigs.getOrNull(index)
        val transformFilter = AnimatedMatrixFilter()

        val layer = GpuLayer().apply {
            startTime = dataModel.getPicStartTimeMs(index)
            // With picCount 3, index 2 always ends at totalDuration. Index 0 uses getPicEndTimeMs,
            // but if that is 0 or negative it also runs to totalDuration.
            endTime = when (index) {
                picCount - 1 -> totalDuration
                else -> dataModel.getPicEndTimeMs(index).takeIf { it > 0 } ?: totalDuration
            }
            bitmapPath = imagePath
            rotation = 0
            bitmap = MediaUtil.decodeBitmap(imagePath)
        }

        ImageFitter.fitImageFromFile(
            layer,
            videoConfig.outputWidth,
            videoConfig.outputHeight,
            false,
        )

        // 动画滤镜绑定
        if (dataModel.templateConfig?.everyPicHaveConfig == true && picConfig != null) {
            // A tween is attached only when the template says every picture has a config and this
            // index actually has one.
            val tweenParam = TweenParamFactory.createTweenParam(dataModel, videoConfig, layer, index)
            layer.addTransformer(TemplateAnimationFilter(tweenParam))
        }

        transformFilter.addLayer(layer)
        return transformFilter
    }

    /**
     * Builds the mask route: null unless some effect item's sourcePath equals the mask path
     * exactly; the first match supplies the frame source.
     */
    private fun buildMaskFilters(index: Int, maskVideoPath: String): List<ImageFilter>? {
        // 组装 MaskFrameFilter 并返回
        val frameSource = dataModel.effectItems.firstOrNull { it.sourcePath == maskVideoPath }?.source ?: return null

        val picConfig = dataModel.picConfigs.getOrNull(index)
        // Frames are initialised from the resource directory before the mask config is passed into
        // MaskFrameFilter below.
        picConfig?.maskConfig?.initFrames(dataModel.getResourceDir())
        val animationApplier =
            if (dataModel.templateConfig?.everyPicHaveConfig == true && picConfig != null) {
                // Uses the sized tween variant with zero width and height and false, wrapped in an
                // AnimationApplier; without configs the mask runs with no animation.
                TweenParamFactory.createTweenParamWithSize(
                    dataModel,
                    videoConfig,
                    index,
                    0,
                    0,
                    false,
                ).let { AnimationApplier(it) }
            } else {
                null
            }

        val maskFilter = MaskFrameFilter(frameSource, picConfig?.maskConfig, animationApplier).also {
            it.startTime = dataModel.getPicStartTimeMs(index)
            // Unlike the picture route, the end time is taken as is, with no fallback to the total
            // duration and no special case for the last slot.
            it.endTime = dataModel.getPicEndTimeMs(index)
        }

        val result = ArrayList<ImageFilter>()
        result.add(maskFilter)

        result.addAll(addLookupFilters(index, picConfig))
        return result
    }

    /**
     * Each lookupFilter entry maps a filter name to a drawable. Two names have fixed resources,
     * and the rest resolve by name. Unresolved names (id 0) are skipped. Each hit becomes a
     * KeyframeFilter holding the decoded bitmap, animated with lutValues from the picture's start
     * frame to its end frame, with 25 as the first argument.
     */
    private fun addLookupFilters(index: Int, picConfig: TemplatePicConfig?): List<ImageFilter> {
        val result = ArrayList<ImageFilter>()
        picConfig?.lookupFilter?.forEach { (filterName, lutValues) ->
            val filterResId = when (filterName) {
                "pro_b_w" -> R.drawable.filter_pro_bw
                "Vintage.jpg" -> R.drawable.filter_vintage
                else -> lookupFilterResId(filterName)
            }
            if (filterResId != 0) {
                result.add(
                    KeyframeFilter().apply {
                        bitmap = BitmapFactory.decodeResource(WowApplication.getApplication().resources, filterResId)
                        setFrameAnimation(25, dataModel.getPicStartFrame(index), dataModel.getPicEndFrame(index), lutValues)
                    },
                )
            }
        }
        return result
    }

    private fun lookupFilterResId(name: String): Int {
        // For example, the name "warm" looks up the drawable "filter_warm"; Android's
        // getIdentifier returns 0 when no such resource exists.
        val resourceName = "filter_$name"
        return WowApplication
            .getApplication()
            .resources
            .getIdentifier(resourceName, "drawable", WowApplication.getApplication().packageName)
    }
}
