/*
 * Builds a two-phase template. For the first 2000 ms it draws a full-canvas background, and the
 * user's face-cropped photo after a LUT pass and a tween animation. From 2000 ms until 200 ms past
 * the clip's trimmed end, a wider second background and a face layer take over. attachFilters puts
 * both backgrounds and the photo layer into one AnimatedMatrixFilter. It then adds either a static
 * photo layer in looping mode, or the clip itself plus a second LUT limited to the band the clip
 * covers. createBackgroundFilter may write dataModel.croppedPhotoPath through cropToFace, and the
 * face layers read that path afterwards.
 */
package com.video.master.function.template.editpage.contract.attach

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import com.video.master.function.edit.keytheme.theme.ThemeLayoutHelper
import com.video.master.function.template.editpage.base.TemplateDataModel
import com.video.master.function.template.editpage.contract.TweenParamFactory
import com.video.master.function.template.editpage.output.FitSizeCalculator
import com.video.master.function.template.editpage.output.TemplateAnimationFilter
import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.ClipGroupBase
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.utils.BitmapUtils
import com.video.master.utils.MediaUtil

/**
 * 双背景模板附加器
 * 实现双背景层 + 动画 + 面部裁剪效果
 */
class DualBackgroundEffect(
    dataModel: TemplateDataModel,
    videoConfig: FitSizeCalculator
) : FilterAttacher(dataModel, videoConfig) {

    override fun attachFilters(attachFilters: MutableList<ImageFilter>) {
        val clip = videoConfig.media!!
        val videoDuration = clip.trim.duration

        // 背景层（双背景）
        val bg1 = GpuLayer()
        val bg2 = GpuLayer()

        // 背景1：0-2s，全屏显示
        bg1.alpha = 1f
        bg1.width = videoConfig.outputWidth.toFloat()
        bg1.height = videoConfig.outputHeight.toFloat()
        bg1.imagePath = dataModel.getResourceDir() + "/bg1.jpg"
        bg1.endTime = 2000L
        bg1.bitmap = BitmapFactory.decodeFile(bg1.imagePath)

        // 背景2：2s-end，宽度为画布的 1.5 倍
        bg2.alpha = 1f
        // 1.5 times the output width, e.g. 1080 px on a 720 px canvas, so this layer is wider than
        // the frame.
        bg2.width = videoConfig.outputWidth * 1.5f
        bg2.height = videoConfig.outputHeight.toFloat()
        bg2.imagePath = dataModel.getResourceDir() + "/bg2.jpg"
        bg2.startTime = 2000L
        // Runs 200 ms past the trimmed duration, the same end used by the face layers and the
        // second LUT.
        bg2.endTime = videoDuration + 200
        bg2.bitmap = BitmapFactory.decodeFile(bg2.imagePath)

        // 背景滤镜：bg1(0-2s) + bg2 + 背景图片(注意叠加顺序)
        val bgGroup = AnimatedMatrixFilter()
        bgGroup.addLayer(bg1)
        bgGroup.addLayer(bg2)
        // Layers go in the order bg1, bg2, then the LUT-processed photo; createBackgroundFilter
        // also fills croppedPhotoPath when it is null, so it must run before the size read below.
        bgGroup.addLayer(createBackgroundFilter())
        attachFilters.add(bgGroup)

        // 面部层
        // 裁剪图,创建面部层
        val faceRectBitmap = BitmapUtils.getImageSize(dataModel.croppedPhotoPath)
        if (videoConfig.isLooping) {
            setupLoopingMode(bg1, videoDuration, faceRectBitmap, attachFilters)
        } else {
            setupSequenceMode(bg1, videoDuration, faceRectBitmap, attachFilters)
        }
    }

    /**
     * 创建背景滤镜
     * 包含用户照片的裁剪和LUT滤镜处理
     *
     * @return GpuLayer 背景图层
     */
    private fun createBackgroundFilter(): GpuLayer {
        // 如果没有裁剪的图片，进行裁剪
        if (dataModel.croppedPhotoPath == null) {
            // Throws if there are no user photos; cropToFace hands back the original path when no
            // face rect is known.
            dataModel.croppedPhotoPath = cropToFace(dataModel.userPhotos?.firstOrNull()!!)
        }

        // 获取裁剪后的照片路径
        val croppedPhotoPath = dataModel.croppedPhotoPath!!
        val bitmap = MediaUtil.decodeBitmap(croppedPhotoPath)

        // 应用LUT滤镜
        val lutFilter = BitmapFilter()
        lutFilter.bitmap = BitmapFactory.decodeFile(dataModel.getResourceDir() + "/lut.jpg")
        // The LUT is baked into the photo bitmap here, before the layer is built, instead of being
        // added as a filter in the stack.
        val outputBitmap = GPUImage.filterBitmap(bitmap, lutFilter, true)

        // 创建并配置GPU层
        val gpuLayer = GpuLayer()
        gpuLayer.imagePath = croppedPhotoPath
        gpuLayer.bitmap = outputBitmap
        gpuLayer.startTime = 0L
        gpuLayer.endTime = 2000L

        // 设置动画
        ImageFitter.fitImageFromFile(gpuLayer, videoConfig.outputWidth, videoConfig.outputHeight, false)
        val tweenParam = TweenParamFactory.createTweenParam(dataModel, videoConfig, gpuLayer, 0, true)
        val filter = TemplateAnimationFilter(tweenParam)
        gpuLayer.addAnimation(filter)

        return gpuLayer
    }

    /**
     * 裁剪图片到面部区域
     * 根据面部区域和模板配置的宽高比裁剪
     *
     * @param photoPath 原始照片路径
     * @return String 裁剪后的图片路径
     */
    @SuppressLint("CheckResult")
    private fun cropToFace(photoPath: String): String {
        // Without a detected face the photo is used uncropped.
        val faceRect = dataModel.faceRect ?: return photoPath
        val newFaceRectangle = Rect()
        val cutFaceMayiyaheiOriginal = dataModel.templateConfig?.cutFaceMayiyaheiOriginal ?: 0.793f
        // 线1：中心点
        val centerx: Float = faceRect.centerX()
        val centery: Float = faceRect.centerY()

        // 线2：宽度
        val width: Float = faceRect.width()

        // 线1：根据原始比例计算高度
        val cuttedWidth = width * 2
        // The crop is twice the face width, and its height is that width divided by the ratio
        // (default 0.793). Example: a face 200 px wide centred at (500, 600) gives 400 × about
        // 504.4, so left 300, right 700, top 347 and bottom 852 after truncation to Int.
        val cuttedHeightOrigin = cuttedWidth / cutFaceMayiyaheiOriginal

        // 线1：裁剪到原始高度
        val left: Int = (centerx - cuttedWidth / 2).toInt()
        val top: Int = (centery - cuttedHeightOrigin / 2).toInt()
        val right: Int = (centerx + cuttedWidth / 2).toInt()
        val bottom: Int = (centery + cuttedHeightOrigin / 2).toInt()

        newFaceRectangle.left = left
        newFaceRectangle.top = top
        newFaceRectangle.right = right
        newFaceRectangle.bottom = bottom

        // 相交
        newFaceRectangle.intersect(BitmapUtils.getImageBounds(photoPath))
        // Only a rectangle with nonzero width and height is cropped and saved as a new JPEG under
        // the resource directory, named with the current time; otherwise the original path is
        // returned.
        if (newFaceRectangle.width() != 0 && newFaceRectangle.height() != 0) {
            // 不相等，有交集，进行裁剪
            val cropBitmap = BitmapUtils.cropBitmap(photoPath, newFaceRectangle)
            val outputPath = dataModel.getResourceDir() + "/cropped_" + System.currentTimeMillis() + ".jpg"
            BitmapUtils.saveBitmap(cropBitmap, outputPath)
            return outputPath
        } else {
            // 相等，没有交集，使用原始路径
            return photoPath
        }
    }


    /**
     * 配置顺播模式的面部层
     * 使用视频层并在其上叠加 LUT 滤镜
     */
    private fun setupSequenceMode(bg1: GpuLayer, videoDuration: Long, faceRectBitmap: Point?, attachFilters: MutableList<ImageFilter>) {
        val gpuLayer = ThemeLayoutHelper.createLayer(videoConfig.media)
        // Aspect ratio of the cropped photo, or of the clip source when that size is unknown; the
        // layer keeps bg1's width and takes its height from this ratio.
        val facePicRatio: Float = faceRectBitmap?.let { it.x.toFloat() / it.y } ?: (gpuLayer.sourceWidth.toFloat() / gpuLayer.sourceHeight)
        gpuLayer.width = bg1.width
        gpuLayer.height = gpuLayer.width / facePicRatio
        gpuLayer.startTime = 2000L
        gpuLayer.endTime = videoDuration + 200

        val group2 = ClipGroupBase(true)
        group2.addLayer(gpuLayer)
        attachFilters.add(group2)

        // 面部滤镜：2-end
        val lutFilter = BitmapFilter()
        // y and y2 are the top and bottom of a band of the layer's height centred vertically, as
        // fractions of the output height. Example: a 720×1280 output and a 400×504 photo give a
        // height of about 907, y about 0.146 and y2 about 0.854.
        val y = (videoConfig.outputHeight - gpuLayer.height) / 2 / videoConfig.outputHeight
        val y2 = y + gpuLayer.height / videoConfig.outputHeight
        val cropRect = CropRect(0.0f, 1.0f, y, y2)
        lutFilter.cropRect = cropRect
        lutFilter.bitmap = BitmapFactory.decodeFile(dataModel.getResourceDir() + "/lut2.jpg")
        // The second LUT applies only from 2000 ms to 200 ms past the trimmed end, the same span
        // as the clip layer.
        lutFilter.setTimeRange(2000L, videoDuration + 200)
        attachFilters.add(lutFilter)
    }

    /**
     * 配置循环模式的面部层
     * 使用裁剪后的静态脸部图片
     */
    private fun setupLoopingMode(bg1: GpuLayer, videoDuration: Long, faceRectBitmap: Point?, attachFilters: MutableList<ImageFilter>) {
        // 循环模式：使用静态脸部图片
        val gpuLayer = GpuLayer()
        gpuLayer.width = bg1.width
        // faceRectBitmap must be non-null here or the !! throws; the height follows the cropped
        // photo's aspect ratio at bg1's width.
        gpuLayer.height = bg1.width / (faceRectBitmap!!.x.toFloat() / faceRectBitmap.y)
        gpuLayer.startTime = 2000L
        gpuLayer.endTime = videoDuration + 200
        gpuLayer.imagePath = dataModel.croppedPhotoPath
        gpuLayer.alpha = 1f

        // Unlike sequence mode, no second LUT filter is added.
        val imageFilter = AnimatedTextureFilter()
        imageFilter.addLayer(gpuLayer)
        attachFilters.add(imageFilter)
    }

}
