/*
 * Builds the filter stack for a template with a background picture, the user's cropped photo, a
 * colour lookup pass and a second photo revealed by an animated crop. After those, it adds one
 * filter chosen by media type and a closing tile zoom. attachFilters appends to the caller's list
 * in draw order: background matrix filter, main texture filter, LUT filter, animated texture
 * filter, the media-dependent filter, then TileZoomFilter. videoConfig.media must be set, and if
 * no cropped photo exists yet the first user photo is cropped. Timing is fixed: the crop animation
 * runs from 0 to 3750 ms and the media-dependent part starts at 4300 or 4400 ms.
 */
package com.video.master.function.template.editpage.contract.attach

import android.graphics.BitmapFactory
import com.video.master.function.edit.data.ClipSequence
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.frame.MaskFrameFilter
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.ClipGroupBase
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.GpuLayer

/**
 * 背景 LUT 模板附加器
 * 实现背景图片 + LUT滤镜 + 视频纹理 + 折叠动画效果
 */
class BackgroundLutEffect(
    dataModel: TemplateDataModel,
    videoConfig: FitSizeCalculator
) : FilterAttacher(dataModel, videoConfig) {

    companion object {
        // 动画时长
        private const val TOTAL_DURATION = 6000L

        // 资源文件
        private const val IMG_BG = "bg.jpg"
        private const val IMG_LUT = "lut.jpg"
    }

    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        val clip = videoConfig.media!!
        val videoDuration = clip.trim.duration

        // 裁剪用户照片
        if (dataModel.croppedPhotoPath == null) {
            // Must run before the layers below read croppedPhotoPath; the !! throws when there are
            // no user photos.
            dataModel.cropUserPhoto(dataModel.userPhotos?.firstOrNull()!!)
        }
        // 1. 背景层
        val bgLayer = GpuLayer().apply {
            imagePath = dataModel.getResourceDir() + "/$IMG_BG"
            startTime = 0L
            endTime = videoDuration
            bitmap = BitmapFactory.decodeFile(imagePath)
            ImageFitter.fitImageFromFile(this, videoConfig.outputWidth, videoConfig.outputHeight, false)
        }

        // 2. 视频/主图层（被裁剪的图片）
        val videoLayer = GpuLayer().apply {
            alpha = 1f
            width = videoConfig.outputWidth.toFloat()
            height = videoConfig.outputHeight.toFloat()
            imagePath = dataModel.croppedPhotoPath
            startTime = 0L
            endTime = TOTAL_DURATION
            // Width and height are first set to the full output so they stay in place if the image
            // size cannot be read, since fitImageFromFile then returns without touching the layer.
            ImageFitter.fitImageFromFile(this, videoConfig.outputWidth, videoConfig.outputHeight, false)
        }

        // 3. 副图层（带折叠动画）
        val textureLayer = GpuLayer().apply {
            alpha = 1f
            width = videoConfig.outputWidth.toFloat()
            height = videoConfig.outputHeight.toFloat()
            // Falls back to the cropped photo when no extra photo is given, so both texture layers
            // may show the same image.
            imagePath = dataModel.extraPhotos?.firstOrNull() ?: dataModel.croppedPhotoPath
            startTime = 0L
            endTime = TOTAL_DURATION
            ImageFitter.fitImageFromFile(this, videoConfig.outputWidth, videoConfig.outputHeight, false)
        }

        // 添加背景滤镜
        attachFilters.add( AnimatedMatrixFilter().apply { addLayer(bgLayer) })

        // 添加主图层滤镜
        attachFilters.add(AnimatedTextureFilter().apply { addLayer(videoLayer) })

        // 添加 LUT 滤镜
        attachFilters.add(BitmapFilter().apply {
            bitmap = BitmapFactory.decodeFile(dataModel.getResourceDir() + "/$IMG_LUT")
        })

        // 添加副图层滤镜，然后，应用动画
            val textureFilter = AnimatedTextureFilter()
            textureFilter.looping = true
            textureFilter.addLayer(textureLayer)

            val cropRect = CropRect()
            // 片头：收起（高度为0）
            cropRect.setStartRect(0f, 0f, 0f, 1f)
            // 放大
            cropRect.setEndRect(0f, 1f, 0f, 1f)
            cropRect.startTime = 0L
        // Only the second value differs between the start and end rect, going from 0 to 1, and the
        // change runs from 0 to 3750 ms; the media-dependent layers below start after it ends.
        cropRect.duration = 3750L
            textureFilter.cropRect = cropRect

            attachFilters.add(textureFilter)

        // 根据媒体类型处理视频部分
        if (videoConfig.isLooping) {
            // 相册图片裁剪，形成的GPULayer
            val photoLayer = GpuLayer().apply {
                width = textureLayer.width
                height = textureLayer.height
                // Starts at 4300 ms, after the 3750 ms crop animation; the size is copied from the
                // already fitted textureLayer instead of being fitted again.
                startTime = 4300
                endTime = videoDuration
                imagePath = dataModel.croppedPhotoPath
                alpha = 1f
            }
            attachFilters.add(AnimatedTextureFilter().apply { addLayer(photoLayer) })
        } else if (videoConfig.media is ClipSequence) {
            // 视频
            val videoLayer = ThemeLayoutHelper.createLayer(videoConfig.media).apply {
                width = textureLayer.width
                height = textureLayer.height
                startTime = 4400
                endTime = videoDuration
            }
            val clipGroup = ClipGroupBase(true)
            clipGroup.addLayer(videoLayer)
            attachFilters.add(clipGroup)
        } else {
            // Media that is neither looping nor a ClipSequence only adds the first effect item, if
            // any, as a mask frame; with no items nothing is added here.
            dataModel.effectItems.firstOrNull()?.let {
                val maskFilter = MaskFrameFilter(it.source).apply {
                    startTime = 4300
                }
                attachFilters.add(maskFilter)
            }
        }

        // 添加收尾滤镜
        attachFilters.add(TileZoomFilter())
    }

}
