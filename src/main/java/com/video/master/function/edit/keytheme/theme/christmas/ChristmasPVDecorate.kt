/*
 * Builds the per-clip Christmas overlays. defaultEffects walks videoInfoList and, by each clip's
 * themeType, fills that clip's time block with an opening frame sequence, a halo frame sequence or
 * two rows of swaying snow. All three builders write into one shared GPUImageFactory, which is the
 * only entry put into filterList, and only when the list has at least one clip. Block bounds come
 * from TimelineMath; the start and halo builders shift the first block by startOfTime, but the
 * snow builder does not. Frame sequences split a block into 60 frames with Long division.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.BitmapFactory
import com.video.master.function.edit.keytheme.util.BitmapLoader
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

/**
 * 圣诞节主题混合渲染组件
 */
class ChristmasPVDecorate(startIndex: Int, themeModel: ThemeModel) :
    ThemeFilterComponent(startIndex, themeModel) {

    private fun initStartAnimation(blockStart: Int, filters: GPUImageFactory) {
        // The first block starts after the theme's opening (startOfTime).
        val blockFrom = TimelineMath.durationBefore(videoInfoList, blockStart).let { time ->
            if (blockStart == 0) startOfTime + time else time
        }
        val blockUntil = TimelineMath.durationUntil(videoInfoList, blockStart)
        val duration = blockUntil - blockFrom
        // Example: a 3000 ms block gives 50 ms per frame, so the 60 frames fill the block and play
        // once.
        val frameCount = 60
        val frameRate = duration / frameCount
        // Each frame is sized from its bitmap: a 1000x500 bitmap with height2 1920 gives the pair
        // 1920 to 960.
        val images = createPicGlImages(
            name = "bg_start_",
            count = frameCount,
            duration = frameRate,
            startTime = blockFrom,
            loop = false,
            calculatePicSize = { option: BitmapFactory.Options ->
                val ratio = option.outHeight.toFloat() / option.outWidth
                height2.toFloat() to height2 * ratio
            }
        )
        // 水平居中
        for (image in images) {
            // With width2 1080 and a 1920-wide frame, x is -420, so the frame overhangs by 420 on
            // each side.
            image.setX((width2 - image.getWidth()) / 2)
        }
        filters.setItems(images)
    }


    /**
     * Sets only the time range; callers supply the X start and end, and fillAfter holds the final
     * position.
     */
    private fun createRangeKeyframe(from: Long, until: Long): TranslateAnimation2 {
        return TranslateAnimation2().apply {
            setFillAfter(true)
            setStartTime(from)
            setEndTime(until)
            setDuration(until - from)
        }
    }

    /**
     * The fade-in and fade-out builders share the same time setup; the snow layers use them for
     * their first and last 500 ms.
     */
    private fun createFadeInAnimation(from: Long, until: Long): AlphaAnimation2 {
        return AlphaAnimation2().apply {
            setFromAlpha(0f)
            setToAlpha(1f)
            setFillAfter(true)
            setDuration(until - from)
            setStartTime(from)
            setEndTime(until)
        }
    }

    private fun createFadeOutAnimation(from: Long, until: Long): AlphaAnimation2 {
        return AlphaAnimation2().apply {
            setFromAlpha(1f)
            setToAlpha(0f)
            setFillAfter(true)
            setDuration(until - from)
            setStartTime(from)
            setEndTime(until)
        }
    }

    /**
     * 雪花层：淡入淡出，并在各自位置附近来回平移
     */
    private fun createSnowFlowOne(from: Long, until: Long): List<GpuLayer> {
        val option = BitmapLoader.readSize("$picDir${File.separator}snow_flow_01.png")
        // Example: height2 1920 and a 200x100 image give fixWidth 960. With width2 1080,
        // round(1.125) - 1 = 0, so at least one snow layer is still added.
        val fixWidth = height2.toFloat() * option.outHeight / option.outWidth
        val fixCount = (Math.round(width2 / fixWidth) - 1).coerceAtLeast(1)
        val items = ArrayList<GpuLayer>(fixCount)
        for (i in 0 until fixCount) {
            val image = createSingleGlImage("snow_flow_01")
            image.setWidth(height2)
            // This height equals fixWidth, so neighbouring layers are offset by the layer height
            // while each layer is height2 wide.
            image.setHeight(height2.toFloat() * option.outHeight / option.outWidth)
            image.setStartTime(from)
            image.setEndTime(until)
            val animation = AnimationSet2()
            animation.addAnimation(createFadeInAnimation(from, from + 500))
            animation.addAnimation(createFadeOutAnimation(until - 500, until))
            animation.addAnimation(createRangeKeyframe(from, until).also {
                // Layer i sways from i·fixWidth − 50 to i·fixWidth + 50; with fixWidth 960, layer
                // 1 moves from 910 to 1010.
                it.setFromX(i * fixWidth - 50f)
                it.setToX(i * fixWidth + 50f)
            })
            image.setAnimation(animation)
            items.add(image)
        }
        return items
    }

    /**
     * Same as createSnowFlowOne, but with the snow_flow_02 asset and a wider sway of ±150 px.
     */
    private fun createSnowFlowTwo(from: Long, until: Long): List<GpuLayer> {
        val option = BitmapLoader.readSize("$picDir${File.separator}snow_flow_02.png")
        val fixWidth = height2.toFloat() * option.outHeight / option.outWidth
        val fixCount = (Math.round(width2 / fixWidth) - 1).coerceAtLeast(1)
        val items = ArrayList<GpuLayer>(fixCount)
        for (i in 0 until fixCount) {
            val image = createSingleGlImage("snow_flow_02")
            image.setWidth(height2)
            image.setHeight(height2.toFloat() * option.outHeight / option.outWidth)
            image.setStartTime(from)
            image.setEndTime(until)
            val animation = AnimationSet2()
            animation.addAnimation(createFadeInAnimation(from, from + 500))
            animation.addAnimation(createFadeOutAnimation(until - 500, until))
            animation.addAnimation(createRangeKeyframe(from, until).also {
                it.setFromX(i * fixWidth - 150f)
                it.setToX(i * fixWidth + 150f)
            })
            image.setAnimation(animation)
            items.add(image)
        }
        return items
    }

    /**
     * 炫光：时长不少于 4S 时按 4S 一轮循环播放至片段结束
     */
    private fun addHaloLayers(startIndex: Int, filters: GPUImageFactory) {
        // The first block is shifted by the theme's opening, as in initStartAnimation.
        val blockFrom = TimelineMath.durationBefore(videoInfoList, startIndex).let { time ->
            if (startIndex == 0) startOfTime + time else time
        }
        val blockUntil = TimelineMath.durationUntil(videoInfoList, startIndex)
        val blockDuration = blockUntil - blockFrom

        val isLoop: Boolean
        val frameRate: Long
        val frameCount = 60
        // A block of 4000 ms or more plays one 4 s cycle at 4000/60 = 66 ms per frame and repeats
        // it; a 3000 ms block instead plays once at 50 ms per frame.
        if (blockDuration >= 4000L) {
            isLoop = true
            frameRate = 4000L / frameCount
        } else {
            isLoop = false
            frameRate = blockDuration / frameCount
        }

        val items = generateGifGlImageView(
            name = "halo_",
            count = frameCount,
            duration = frameRate.toInt(),
            scaleType = GPUImageScaleType.FULL,
            startTime = blockFrom,
            loop = isLoop
        )
        if (isLoop) {
            // The loop range limits repetition to this clip's block.
            items.forEach { item ->
                item.setLoopRange(android.util.Pair(blockFrom, blockUntil))
            }
        }
        filters.setItems(items)
    }

    private fun addSnowLayers(startIndex: Int, filters: GPUImageFactory) {
        val blockFrom = TimelineMath.durationBefore(videoInfoList, startIndex)
        val blockUntil = TimelineMath.durationUntil(videoInfoList, startIndex)
        filters.setItems(createSnowFlowOne(blockFrom, blockUntil))
        filters.setItems(createSnowFlowTwo(blockFrom, blockUntil))
    }

    override fun defaultEffects(): List<ImageFilter> {
        filterList.clear()
        // One factory collects the layers of every clip; it is added to filterList once, on the
        // first clip.
        val factory = GPUImageFactory()
        videoInfoList.forEachIndexed { index, media ->
            if (index == 0) {
                filterList.add(factory)
            }
            // Any other themeType, such as the Default types, falls back to the opening sequence.
            when (media.themeType) {
                KeyThemeFunctionType.ChristmasPicFunctionStart,
                KeyThemeFunctionType.ChristmasVideoStart -> initStartAnimation(index, factory)

                KeyThemeFunctionType.ChristmasPicFunctionHalo,
                KeyThemeFunctionType.ChristmasVideoHalo -> addHaloLayers(index, factory)

                KeyThemeFunctionType.ChristmasPicFunctionSnow,
                KeyThemeFunctionType.ChristmasVideoSnow,
                -> addSnowLayers(index, factory)

                else -> initStartAnimation(index, factory)
            }
        }
        return filterList
    }
}
