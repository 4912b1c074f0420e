/*
 * Base theme component that turns numbered image files in the theme folder into timed GPU layers
 * sized to the composition area. createPicGlImages and createSingleGlImage resolve paths under
 * picDir, read image sizes and decode bitmaps into BitmapCacheManager when there is room. The
 * effects list is shared state: collectEffects appends the subclass defaults, setEffects replaces
 * the list, and drainEffects hands it over and empties it. Timing lookups are delegated to
 * TimelineMath and ThemeLayoutHelper.
 */
package com.video.master.function.edit.keytheme.theme

import android.graphics.BitmapFactory
import com.video.master.function.edit.BitmapCacheManager
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.function.edit.keytheme.util.BitmapLoader
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

/**
 * @property themeId 主题ID
 * @property themeModel 主题数据
 *
 */
open class ThemeComponent(val themeId: Int, val themeModel: ThemeModel) {
    /**
     * width2 and height2 return the model's height and width, swapped. calculateDisplaySize relies
     * on this pairing.
     */
    val width2: Int
        get() = themeModel.height
    val height2: Int
        get() = themeModel.width

    //获取主题合成区域大小，根据图片模式进行缩放
    fun calculateDisplaySize(
        imageWidth: Number,
        imageHeight: Number,
        scaleType: GPUImageScaleType
    ): Pair<Float, Float> {
        val targetW: Float
        val targetH: Float
        // targetRatio is model height divided by model width, which is compared against the
        // image's height-to-width ratio. Example: a 720x1280 model and a 1000x500 image give 1.778
        // against 0.5. FIT yields 720 x 360, which keeps the image aspect inside the width. FULL
        // yields 2560 x 1280, which covers the area. Any other scale type returns the model size
        // unchanged.
        val targetRatio = (width2.toFloat() / height2.toFloat())
        val sourceRatio = (imageHeight.toFloat() / imageWidth.toFloat())
        if (scaleType == GPUImageScaleType.FIT) {
            if (targetRatio > sourceRatio) {
                targetW = height2.toFloat()
                targetH = width2 * sourceRatio / targetRatio
            } else {
                targetW = height2 / sourceRatio * targetRatio
                targetH = width2.toFloat()
            }
        } else if (scaleType == GPUImageScaleType.FULL) {
            if (targetRatio > sourceRatio) {
                targetW = height2 / sourceRatio * targetRatio
                targetH = width2.toFloat()
            } else {
                targetW = height2.toFloat()
                targetH = width2 * sourceRatio / targetRatio
            }
        } else {
            targetW = height2.toFloat()
            targetH = width2.toFloat()
        }
        return targetW to targetH
    }

    //添加默认特效
    protected open fun defaultEffects(): List<ImageFilter> = emptyList()

    //收集默认特效
    fun collectEffects(): List<ImageFilter> {
        // Each call appends the defaults again, so calling twice leaves duplicates in effects. The
        // return value holds only the newly produced filters.
        return defaultEffects().also {
            effects.addAll(it); }
    }

    /**
     * Copies and then clears, so the caller owns the returned list and this component starts
     * empty.
     */
    fun drainEffects(): MutableList<ImageFilter> {
        return mutableListOf<ImageFilter>().also {
            it.addAll(effects); effects.clear()
        }
    }

    protected val effects = mutableListOf<ImageFilter>()

    /**
     * Resolved once at construction from themeId.
     */
    protected val picDir: String = KeyThemeManager.getInstance().getThemeFolder(themeId)

    //生成gif对象
    protected fun generateGifGlImageView(
        name: String,
        count: Int, duration: Number, scaleType: GPUImageScaleType, startTime: Number,
        loop: Boolean
    ): MutableList<GpuLayer> {
        // Each image is sized from its own decoded dimensions using the given scaleType.
        return createPicGlImages(name, count, duration, startTime, loop, calculatePicSize = {
            calculateDisplaySize(it.outWidth, it.outHeight, scaleType)
        })
    }

    //生成静态图对象
    protected fun createPicGlImages(
        name: String,
        count: Int,
        duration: Number,
        startTime: Number,
        loop: Boolean,

        calculatePicSize: ((decodeOptions: BitmapFactory.Options) -> Pair<Float, Float>)
    ): MutableList<GpuLayer> {
        // startTime moves forward per loaded image, so the images play back to back. Example: a
        // duration of 100 from 0 gives 0–100, 100–200, and so on.
        var startTime = startTime.toLong()
        val layers = mutableListOf<GpuLayer>()
        var layerDuration = 0L //图层的时长
        for (i in 0 until count) {
            // Indices are padded to two digits: name "a" with i=3 gives "a03.png", and i=12 gives
            // "a12.png".
            var res = if (i < 10) "0$i" else i.toString()
            res = "$name$res.png"
            val path = picDir + File.separator + res
            val options = BitmapLoader.readSize(path)
            val w = options.outWidth
            val h = options.outHeight
            // An unreadable image is skipped without moving startTime, so the next image takes its
            // slot.
            if (w == 0 || h == 0) continue
            val memory = (w * h * 4).toLong()
            val cacheManager = BitmapCacheManager.getInstance()
            // A bitmap is decoded and cached only when trimTo returns false and the path is not
            // already cached. A failed decode skips the image. The layer stores only the path,
            // never the bitmap.
            if (!cacheManager.trimTo(memory) && cacheManager[path] == null) {
                val bitmap = BitmapLoader.loadUnscaled(path)
                if (bitmap == null) continue
                cacheManager.put(path, bitmap)
            }
            val layer = GpuLayer()
            layer.startTime = startTime
            layer.endTime = startTime + duration.toLong()
            // Layer i ends at the time where layer i+1 starts. Ending every layer but the last one
            // frame early keeps two images from sharing that boundary frame.
            layer.startFrames = longArrayOf(layer.startFrame)
            if (i == count - 1) {
                layer.endFrames = longArrayOf(layer.endFrame)
            } else {
                //除最后一张外，结束帧都减一帧
                layer.endFrames = longArrayOf(layer.endFrame - 1)
            }

            startTime += duration.toLong()
            val (targetW, targetH) = calculatePicSize(options)
            layer.width = targetW
            layer.height = targetH
            layer.offsetX = 0f
            layer.offsetY = 0f
            layer.scale = 1f
            layer.path = path
            layers.add(layer)
            layer.loop = loop
            // Sums the unadjusted frame spans. The loop pass below gives this total to every layer
            // as its shared period.
            layerDuration += (layer.endFrame - layer.startFrame)
        }
        if (loop) {
            for (gpuLayer in layers) {
                //循环周期长度
                gpuLayer.loopDuration = layerDuration
            }
        }
        return layers
    }

    protected fun createSingleGlImage(name: String): GpuLayer {
        // Both "bg" and "bg.png" resolve to "bg.png".
        var res = name.replace(".png", "") + ".png"
        res = picDir + File.separator + res
        val options = BitmapLoader.readSize(res)
        val memory = (options.outWidth * options.outHeight * 4).toLong()
        val cacheManager = BitmapCacheManager.getInstance()
        // layer.bitmap is set only when the image is decoded here. If it was already cached, or
        // trimTo returns true, the layer carries only the path. Width and height are raw pixel
        // sizes, not scaled.
        val bitmap = if (cacheManager.trimTo(memory) || cacheManager[res] != null) {
            null
        } else {
            val bitmap = BitmapLoader.loadUnscaled(res)
            if (bitmap != null) {
                cacheManager.put(res, bitmap)
            }
            bitmap
        }
        val layer = GpuLayer()
        layer.path = res
        layer.bitmap = bitmap
        layer.width = options.outWidth.toFloat()
        layer.height = options.outHeight.toFloat()
        return layer
    }

    //获取当前主题视频具体的时长
    fun getFrameDuration(index: Int): Long {
        return TimelineMath.durationUntil(themeModel.videoInfoList, index)
    }

    //开始时间
    fun getStartTime(index: Int): Long {
        return ThemeLayoutHelper.calculateStartTime(themeModel.videoInfoList, index, themeModel)
    }

    fun setEffects(list: List<ImageFilter>) {
        this.effects.clear()
        this.effects.addAll(list)
    }
}
