/*
 * Builds the per-clip GPU layer animations for a keyframe theme and returns them as one filter
 * list for rendering. defaultEffects creates six shared filters in a fixed order, then walks
 * videoInfoList and calls one init method per clip, chosen by that clip's themeType. Each init
 * method creates layers and gives them a time window from getStartTimeOffset and getEndTimeOffset.
 * It then attaches slide, scale or alpha animations and adds the layers to the shared filters by
 * array position. Every layer is passed through applyTransitionAnimation, which wraps the layer's
 * existing animation with fade-in, fade-out and hold animations, so it runs after the layer's
 * times and other animations are set. The PicFunctionTwo path differs: it creates and appends its
 * own two filters instead of using the shared six.
 */
package com.video.master.function.edit.keytheme.theme.memories

import android.graphics.Color
import android.view.animation.DecelerateInterpolator
import com.video.master.application.WowApplication
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.RadialBlurGroupFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase
import com.video.master.gpuimage.filter.animation.AnimationFilter
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.utils.DensityUtils
import kotlin.math.abs

/**
 * 关键帧模版
 */
class MemoriesPV(themeId: Int, themeModel: ThemeModel) : ThemeFrameComponent(themeId, themeModel) {
    // 过渡动画时长
    private val transitionMinDuration = 1000L
    /**
     * The two bounds go to TimelineMath.clampDuration together with the clip's duration and 3. The
     * result is used in full as the fade length in applyTransitionAnimation, and halved as the
     * amount getStartTimeOffset and getEndTimeOffset widen each clip's window.
     */
    private val transitionMaxDuration = 3000L

    /**
     * 应用过渡动画
     * @param index 当前fram的下标
     * @param filter 过滤器对象
     */
    private fun applyTransitionAnimation(index: Int, filter: GpuLayer) {
        // 获取帧的轨道下标对应的轨道时长
        val clipDuration = TimelineMath.clipDuration(videoInfoList, index)
        // 根据轨道时长获取过渡动画时长
        val transitionDuration = TimelineMath.clampDuration(transitionMinDuration, transitionMaxDuration, clipDuration, 3)
        // 构建入场动画
        val transAnim = AlphaAnimation2()
        // The fade-in covers the first transitionDuration of the layer window. For a layer
        // spanning 4000..9000 with a transition of 2000 it runs 4000..6000, and fillAfter then
        // keeps alpha at 1.
        transAnim.fromAlpha = 0.0f
        transAnim.toAlpha = 1.0f
        transAnim.startTime = filter.startTime
        transAnim.endTime = filter.startTime + transitionDuration
        transAnim.fillAfter = true
        // 构建出场动画
        val transAnim1 = AlphaAnimation2()
        transAnim1.fromAlpha = 1.0f
        transAnim1.toAlpha = 0.0f
        // The fade-out ends exactly at the layer end, so the same 4000..9000 window with a 2000
        // transition fades over 7000..9000. If the window is shorter than twice the transition,
        // the fade-in and fade-out ranges overlap.
        transAnim1.startTime = filter.endTime - transitionDuration
        transAnim1.endTime = filter.endTime
        transAnim1.fillAfter = true
        // 构建从入场开始到出场结束保持不透明的动画
        val transAnimFrame = AlphaAnimation2()
        // The hold animation spans the whole window, from the fade-in start to the fade-out end,
        // going from alpha 1 to 1. fillBefore keeps that value before its start.
        transAnimFrame.fromAlpha = 1.0f
        transAnimFrame.toAlpha = 1.0f
        transAnimFrame.startTime = transAnim.startTime
        transAnimFrame.endTime = transAnim1.endTime
        transAnimFrame.fillBefore = true
        // 将过滤器现有的动画取出并构建动画集合
        val oldAnim = filter.animation
        // A new set is built on every call. The layer's previous animation is carried into it
        // below, so calling this twice on one layer adds a second round of fades.
        val allAnim = AnimationSet2()
        // 如果不是第一个片段，添加入场动画，如果不是最后一个片段，添加出场动画
        if (index != 0) {
            // The first clip gets no fade-in and the last clip no fade-out. With a single clip,
            // index 0 is also size - 1, so only the hold animation and the existing ones are
            // added.
            allAnim.addChild(transAnim)
        }
        if (index != videoInfoList.size - 1) {
            allAnim.addChild(transAnim1)
        }
        allAnim.addChild(transAnimFrame)
        // An existing AnimationSet2 is flattened by adding its children one by one, while a single
        // animation is added as is. A null animation adds nothing, so a layer with no earlier
        // animation ends up with the fades alone.
        if (oldAnim is AnimationSet2) {
            oldAnim.animations.forEach { allAnim.addChild(it) }
        } else if (oldAnim != null) {
            allAnim.addChild(oldAnim)
        }
        // The layer's animation is replaced by this set, which is why callers attach their slide
        // or scale animations before calling this: only then are they carried in.
        filter.animation = allAnim
    }

    /**
     * 获取片段的真正结束时间
     * @param index 当前fram的下标
     */
    private fun getEndTimeOffset(index: Int): Long {
        // The end starts from TimelineMath.durationUntil for this index and is pushed later by
        // half the clamped transition. For example, 6000 plus 2000 / 2 gives 7000.
        var endTimeOffset = TimelineMath.durationUntil(videoInfoList, index)
        // 如果不是最后一个片段且为MediaFileInfo才调整时间
        if (index != videoInfoList.size - 1 && videoInfoList[index].videoInfo is MediaFileInfo) {
            val clipDuration = TimelineMath.clipDuration(videoInfoList, index)
            // The halving is Long integer division, so an odd transition such as 2001 shifts the
            // end by 1000. The last clip, and any clip whose videoInfo is not a MediaFileInfo,
            // keeps the unshifted end.
            endTimeOffset += TimelineMath.clampDuration(transitionMinDuration, transitionMaxDuration, clipDuration, 3) / 2
        }
        return endTimeOffset
    }

    /**
     * 获取片段的真正开始时间
     * @param index 当前fram的下标
     */
    private fun getStartTimeOffset(index: Int): Long {
        // This mirrors getEndTimeOffset: the start comes from TimelineMath.durationBefore and is
        // pulled earlier by half this clip's own clamped transition, so 6000 minus 2000 / 2 gives
        // 5000. When durationUntil of one clip equals durationBefore of the next, the two windows
        // overlap by the sum of both halves.
        var startTimeOffset = TimelineMath.durationBefore(videoInfoList, index)
        // 如果不是第一个片段且为MediaFileInfo才调整时间
        if (index != 0 && videoInfoList[index].videoInfo is MediaFileInfo) {
            val clipDuration = TimelineMath.clipDuration(videoInfoList, index)
            // Only clips after the first whose videoInfo is a MediaFileInfo move their start. The
            // first clip starts at the unshifted value.
            startTimeOffset -= TimelineMath.clampDuration(transitionMinDuration, transitionMaxDuration, clipDuration, 3) / 2
        }
        return startTimeOffset
    }

    /**
     * 创建平移动画
     * @param imageView 添加动画的图像组件
     * @param x 动画开始的x坐标
     * @param y 动画开始的y坐标
     * @param startDuration 动画开始的延迟时间
     */
    private fun createTranslateAnimation(imageView: GpuLayer, x: Float, y: Float, startDuration: Long): AnimatedFilterBase {
        // Only fromX and fromY are set here, so the slide's target comes from TranslateAnimation2
        // itself.
        val translateAnimation = TranslateAnimation2()
        translateAnimation.fromX = x
        translateAnimation.fromY = y
        // The delay is added to the layer's own start, and the slide ends at the layer end. A
        // layer spanning 5000..9000 with a delay of 500 therefore slides over 5500..9000.
        translateAnimation.startTime = imageView.startTime + startDuration
        translateAnimation.endTime = imageView.endTime
        translateAnimation.fillAfter = true
        // The slide plays once, and fillAfter keeps its final position until the layer ends.
        return translateAnimation
    }

    /**
     * 两图模板效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initDoublePicOneEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // This value is relative. createTranslateAnimation adds it to each layer's startTime, so
        // only the first clip delays its slide by themeModel.startTime.
        val startDuration = if (index == 0) themeModel.startTime else 0L
        // All layers of this clip below share this one window, so their fades line up.
        val endTimeOffset = getEndTimeOffset(index)
        // These casts rely on defaultEffects passing the six filters in their fixed order: index 2
        // receives the FULL-scaled frame, 3 is the radial blur group and 5 the layer group. A
        // reordered array would throw ClassCastException here.
        val picTrackFilter = effects[2] as AnimatedTextureFilter
        val radialBlurGroupFilter = effects[3] as RadialBlurGroupFilter
        val layerGroupTrack = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:doubleOne, startTime:$startTimeOffset, endTime:$endTimeOffset"
        val height = height2.toFloat()
        val width = width2.toFloat()
        // tr is the ratio of height2 to width2; for example, 1920 / 1080 gives about 1.778. It
        // feeds TimelineMath.ratio for the film and thumbnail sizes and selects the slide start
        // below.
        val tr = height / width
        // 胶卷
        val filmLayer = createSingleGlImage("film.png")
        filmLayer.startTime = startTimeOffset
        filmLayer.endTime = endTimeOffset
        filmLayer.alpha = 1.0f
        // The film image's size is captured before its height changes, because the new width is
        // derived from this aspect ratio. Reading it afterwards would lose the image's
        // proportions.
        val filmWidth = filmLayer.width
        val filmHeight = filmLayer.height
        filmLayer.height = TimelineMath.ratio(tr, 816f, 1080f) * width2
        // The width follows the new height at the original aspect: a 400 by 200 image given a
        // height of 600 becomes 1200 wide.
        filmLayer.width = filmLayer.height * filmWidth / filmHeight.toFloat()
        // 胶卷中第一张缩略图
        val smallFrameGif1 = generateFrameGlImageView(index)
        smallFrameGif1.startTime = startTimeOffset
        smallFrameGif1.endTime = endTimeOffset
        // 胶卷中第二张缩略图
        val smallFrameGif2 = generateFrameGlImageView(index)
        smallFrameGif2.startTime = startTimeOffset
        smallFrameGif2.endTime = endTimeOffset
        // 胶卷中的子图
        val smallFrameTexture = generateFrameChildGlImageView(index)[0] as GpuLayer
        smallFrameTexture.startTime = startTimeOffset
        smallFrameTexture.endTime = endTimeOffset
        // 胶卷中的第二张子图
        val smallFrameTexture2 = generateFrameChildGlImageView(index)[0] as GpuLayer
        smallFrameTexture2.startTime = startTimeOffset
        smallFrameTexture2.endTime = endTimeOffset
        // 缩略图高度缩放到width2
        val gifScale = width2 / smallFrameGif1.height
        smallFrameGif1.width = smallFrameGif1.width * gifScale
        smallFrameGif1.height = smallFrameGif1.height * gifScale
        smallFrameGif2.width = smallFrameGif2.width * gifScale
        smallFrameGif2.height = smallFrameGif2.height * gifScale
        // 子图高度缩放到width2
        val gST2Scale = width2 / smallFrameTexture.height
        smallFrameTexture.width = smallFrameTexture.width * gST2Scale
        smallFrameTexture.height = smallFrameTexture.height * gST2Scale
        smallFrameTexture2.width = smallFrameTexture2.width * gST2Scale
        smallFrameTexture2.height = smallFrameTexture2.height * gST2Scale
        // 缩小
        val scale = TimelineMath.ratio(tr, 583f, 1080f)
        smallFrameGif1.width = smallFrameGif1.width * scale
        smallFrameGif1.height = smallFrameGif1.height * scale
        smallFrameGif2.width = smallFrameGif2.width * scale
        smallFrameGif2.height = smallFrameGif2.height * scale
        smallFrameTexture.width = smallFrameTexture.width * scale
        smallFrameTexture.height = smallFrameTexture.height * scale
        smallFrameTexture2.width = smallFrameTexture2.width * scale
        smallFrameTexture2.height = smallFrameTexture2.height * scale
        // 胶卷位置确定
        smallFrameGif1.x = -height2 * 0.05f
        smallFrameGif2.x = smallFrameGif1.x - smallFrameGif1.width - height2 * 0.05f
        // The first texture sits one gap plus one thumbnail width right of the first thumbnail,
        // pulled back by half the width difference between thumbnail and texture. It reads the
        // already scaled widths, so it must follow the scaling above.
        smallFrameTexture.x = smallFrameGif1.x + height2 * 0.05f + smallFrameGif1.width - (smallFrameGif1.width - smallFrameTexture.width) / 2
        smallFrameTexture2.x = smallFrameTexture.x + height2 * 0.05f + smallFrameTexture.width
        // 根据不同的宽高比(1/1,4/5,9/16,16/9）调整平移动画的起点
        val originY = when {
            abs(tr - 1) <= 0.01f -> -(height2 * 0.6f)
            abs(tr - 0.8f) <= 0.01f -> -(height2 * 0.6f)
            abs(tr - 0.5625f) <= 0.01f -> -(height2 * 0.6f)
            abs(tr - 16f / 9f) <= 0.01f -> -(0.2f * height2)
            else -> -(height2 * 0.6f)
        }
        // 胶卷平移动画
        filmLayer.addAnimation(createTranslateAnimation(filmLayer, originY, 0f, startDuration))
        // 胶卷中第一张缩略图平移动画
        smallFrameGif1.addAnimation(createTranslateAnimation(smallFrameGif1, originY, 0f, startDuration))
        // 胶卷中第二张缩略图平移动画
        smallFrameGif2.addAnimation(createTranslateAnimation(smallFrameGif2, originY, 0f, startDuration))
        // 胶卷中子图平移动画
        smallFrameTexture.addAnimation(createTranslateAnimation(smallFrameTexture, originY, 0f, startDuration))
        // 胶卷中第二张子图平移动画
        smallFrameTexture2.addAnimation(createTranslateAnimation(smallFrameTexture2, originY, 0f, startDuration))
        // 模板框
        val frameScaleGif = generateFrameGlImageView(index, GPUImageScaleType.FULL)
        // The FULL-scaled frame goes to effects[2] and is only faded, never slid.
        frameScaleGif.startTime = startTimeOffset
        frameScaleGif.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, frameScaleGif)
        picTrackFilter.addLayer(frameScaleGif)
        // The blur range is the film layer's window, which equals this clip's start and end
        // offsets.
        radialBlurGroupFilter.setTimeRange(filmLayer.startTime, filmLayer.endTime)
        // 应用入场和出场动画
        applyTransitionAnimation(index, filmLayer)
        applyTransitionAnimation(index, smallFrameGif1)
        applyTransitionAnimation(index, smallFrameGif2)
        applyTransitionAnimation(index, smallFrameTexture)
        applyTransitionAnimation(index, smallFrameTexture2)
        // The film strip, both thumbnails and both textures all go to the effects[5] group, and
        // all share the same slide start and delay.
        layerGroupTrack.addLayer(filmLayer)
        layerGroupTrack.addLayer(smallFrameGif1)
        layerGroupTrack.addLayer(smallFrameGif2)
        layerGroupTrack.addLayer(smallFrameTexture)
        layerGroupTrack.addLayer(smallFrameTexture2)
    }

    /**
     * 两图模板效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initDoublePicTwoEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // This is the same relative delay as in initDoublePicOneEffect: only the first clip waits
        // themeModel.startTime before its slides begin.
        val startDuration = if (index == 0) themeModel.startTime else 0L
        val endTimeOffset = getEndTimeOffset(index)
        // Layers are collected in list and handed over in one setItems call at the end, rather
        // than through addLayer.
        val matrixFilter = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:doubleTwo, startTime:$startTimeOffset, endTime:$endTimeOffset"
        val list = ArrayList<GpuLayer>()
        // 材料
        val leftPicLayer = generateFrameGlImageView(index)
        leftPicLayer.startTime = startTimeOffset
        leftPicLayer.endTime = endTimeOffset
        val rightPicLayer = generateFrameChildGlImageView(index)[0] as GpuLayer
        rightPicLayer.startTime = startTimeOffset
        rightPicLayer.endTime = endTimeOffset
        // 横版
        if (height2 < width2) {
            // Landscape: each image is first scaled, keeping its aspect, so its height is width2 /
            // 2. With width2 1920, height2 1080 and an 800 by 600 image, it becomes 1280 by 960.
            leftPicLayer.width = leftPicLayer.width * width2 / 2 / leftPicLayer.height
            leftPicLayer.height = width2.toFloat() / 2f
            rightPicLayer.width = rightPicLayer.width * width2 / 2 / rightPicLayer.height
            rightPicLayer.height = width2.toFloat() / 2f
            // 设置左图宽度和高度
            if (leftPicLayer.width <= height2 * 1.2f) {
                // If the width is at most 1.2 * height2, the image is scaled up until the width
                // equals 1.2 * height2. In the example, 1280 is below 1296, so it grows by 1.0125
                // to 1296 by 972.
                val hs = 1.2f * height2 / leftPicLayer.width
                leftPicLayer.width = leftPicLayer.width * hs
                leftPicLayer.height = leftPicLayer.height * hs
            }
            // 设置左图宽度和高度
            if (leftPicLayer.height <= width2 / 2f) {
                // A second check scales the image up again if its height is width2 / 2 or less. In
                // the example, 972 is above 960, so nothing changes.
                val ws = width2 / 2f / leftPicLayer.height
                leftPicLayer.width = leftPicLayer.width * ws
                leftPicLayer.height = leftPicLayer.height * ws
            }
            // The left image sits at x = -0.1 * height2, with y at minus half its final height.
            // The right image mirrors this with positive values, so the pair is placed from the
            // sizes just computed.
            leftPicLayer.x = height2 * -0.1f
            leftPicLayer.y = -leftPicLayer.height / 2
            // 设置右图宽度和高度
            if (rightPicLayer.width <= height2 * 1.2f) {
                val hs = 1.2f * height2 / rightPicLayer.width
                rightPicLayer.width = rightPicLayer.width * hs
                rightPicLayer.height = rightPicLayer.height * hs
            }
            // 设置右图宽度和高度
            if (rightPicLayer.height <= width2 / 2f) {
                val ws = width2 / 2f / rightPicLayer.height
                rightPicLayer.width = rightPicLayer.width * ws
                rightPicLayer.height = rightPicLayer.height * ws
            }
            rightPicLayer.x = height2 * 0.1f
            rightPicLayer.y = rightPicLayer.height / 2
            // Landscape slides start 0.2 * height2 for the left image and -0.2 * height2 for the
            // right image, passed as fromX with fromY 0.
            val leftPicAnim = createTranslateAnimation(leftPicLayer, 0.2f * height2, 0f, startDuration)
            val rightPicAnim = createTranslateAnimation(leftPicLayer, -0.2f * height2, 0f, startDuration)
            leftPicLayer.addAnimation(leftPicAnim)
            rightPicLayer.addAnimation(rightPicAnim)
            list.add(leftPicLayer)
            list.add(rightPicLayer)
        } else if (height2 > width2) {
            // 竖版
            leftPicLayer.width = leftPicLayer.width * width2 / leftPicLayer.height
            // Portrait: the height is first set to width2, keeping the aspect. The next check
            // compares that height with 1.2 * width2, which holds for any non-negative width2, so
            // the height ends at 1.2 * width2 (1296 for width2 1080) before the width check.
            leftPicLayer.height = width2.toFloat()
            rightPicLayer.width = rightPicLayer.width * width2 / rightPicLayer.height
            rightPicLayer.height = width2.toFloat()
            // 设置左图宽度和高度
            if (leftPicLayer.height <= width2 * 1.2f) {
                val ws = 1.2f * width2 / leftPicLayer.height
                leftPicLayer.width = leftPicLayer.width * ws
                leftPicLayer.height = leftPicLayer.height * ws
            }
            // 设置左图宽度和高度
            if (leftPicLayer.width <= height2 / 2f) {
                // If the width is then at most height2 / 2, the image is enlarged until its width
                // equals height2 / 2.
                val hs = height2 / 2f / leftPicLayer.width
                leftPicLayer.width = leftPicLayer.width * hs
                leftPicLayer.height = leftPicLayer.height * hs
            }
            // Portrait placement mirrors the landscape layout on the other axis. x is minus half
            // the width for the left image and plus half for the right, with y at 0.1 * width2 and
            // -0.1 * width2.
            leftPicLayer.x = -leftPicLayer.width / 2
            leftPicLayer.y = width2 * 0.1f
            // 设置右图宽度和高度
            if (rightPicLayer.height <= width2 * 1.2f) {
                val ws = 1.2f * width2 / rightPicLayer.height
                rightPicLayer.width = rightPicLayer.width * ws
                rightPicLayer.height = rightPicLayer.height * ws
            }
            // 设置右图宽度和高度
            if (rightPicLayer.width <= height2 / 2f) {
                val hs = height2 / 2f / rightPicLayer.width
                rightPicLayer.width = rightPicLayer.width * hs
                rightPicLayer.height = rightPicLayer.height * hs
            }
            rightPicLayer.x = rightPicLayer.width / 2
            rightPicLayer.y = width2 * -0.1f
            // Portrait slides use fromY, -0.2 * width2 for the left image and 0.2 * width2 for the
            // right, with fromX 0.
            val leftPicAnim = createTranslateAnimation(leftPicLayer, 0f, -0.2f * width2, startDuration)
            val rightPicAnim = createTranslateAnimation(leftPicLayer, 0f, 0.2f * width2, startDuration)
            leftPicLayer.addAnimation(leftPicAnim)
            rightPicLayer.addAnimation(rightPicAnim)
            list.add(leftPicLayer)
            list.add(rightPicLayer)
        } else {
            // 宽高相等时按图片比例处理
            if (leftPicLayer.width >= leftPicLayer.height) {
                // For square output the branch follows the left image's own shape. A wide or
                // square left image takes the landscape sizing and slides; a tall one takes the
                // portrait path. The right image follows whichever path the left image selected.
                leftPicLayer.width = leftPicLayer.width * width2 / 2 / leftPicLayer.height
                leftPicLayer.height = width2.toFloat() / 2f
                rightPicLayer.width = rightPicLayer.width * width2 / 2 / rightPicLayer.height
                rightPicLayer.height = width2.toFloat() / 2f
                // 设置左图宽度和高度
                if (leftPicLayer.width <= height2 * 1.2f) {
                    val hs = 1.2f * height2 / leftPicLayer.width
                    leftPicLayer.width = leftPicLayer.width * hs
                    leftPicLayer.height = leftPicLayer.height * hs
                }
                // 设置左图宽度和高度
                if (leftPicLayer.height <= width2 / 2f) {
                    val ws = width2 / 2f / leftPicLayer.height
                    leftPicLayer.width = leftPicLayer.width * ws
                    leftPicLayer.height = leftPicLayer.height * ws
                }
                leftPicLayer.x = height2 * -0.1f
                leftPicLayer.y = -leftPicLayer.height / 2
                // 设置右图宽度和高度
                if (rightPicLayer.width <= height2 * 1.2f) {
                    val hs = 1.2f * height2 / rightPicLayer.width
                    rightPicLayer.width = rightPicLayer.width * hs
                    rightPicLayer.height = rightPicLayer.height * hs
                }
                // 设置右图宽度和高度
                if (rightPicLayer.height <= width2 / 2f) {
                    val ws = width2 / 2f / rightPicLayer.height
                    rightPicLayer.width = rightPicLayer.width * ws
                    rightPicLayer.height = rightPicLayer.height * ws
                }
                rightPicLayer.x = height2 * 0.1f
                rightPicLayer.y = rightPicLayer.height / 2
                val leftPicAnim = createTranslateAnimation(leftPicLayer, 0.2f * height2, 0f, startDuration)
                val rightPicAnim = createTranslateAnimation(leftPicLayer, -0.2f * height2, 0f, startDuration)
                leftPicLayer.addAnimation(leftPicAnim)
                rightPicLayer.addAnimation(rightPicAnim)
                list.add(leftPicLayer)
                list.add(rightPicLayer)
            } else {
                // A tall left image on square output repeats the portrait branch's steps and
                // offsets, e.g. height 1296 for width2 1080.
                leftPicLayer.width = leftPicLayer.width * width2 / leftPicLayer.height
                leftPicLayer.height = width2.toFloat()
                rightPicLayer.width = rightPicLayer.width * width2 / rightPicLayer.height
                rightPicLayer.height = width2.toFloat()
                // 设置左图宽度和高度
                if (leftPicLayer.height <= width2 * 1.2f) {
                    val ws = 1.2f * width2 / leftPicLayer.height
                    leftPicLayer.width = leftPicLayer.width * ws
                    leftPicLayer.height = leftPicLayer.height * ws
                }
                // 设置左图宽度和高度
                if (leftPicLayer.width <= height2 / 2f) {
                    val hs = height2 / 2f / leftPicLayer.width
                    leftPicLayer.width = leftPicLayer.width * hs
                    leftPicLayer.height = leftPicLayer.height * hs
                }
                leftPicLayer.x = -leftPicLayer.width / 2
                leftPicLayer.y = width2 * 0.1f
                // 设置右图宽度和高度
                if (rightPicLayer.height <= width2 * 1.2f) {
                    val ws = 1.2f * width2 / rightPicLayer.height
                    rightPicLayer.width = rightPicLayer.width * ws
                    rightPicLayer.height = rightPicLayer.height * ws
                }
                // 设置右图宽度和高度
                if (rightPicLayer.width <= height2 / 2f) {
                    val hs = height2 / 2f / rightPicLayer.width
                    rightPicLayer.width = rightPicLayer.width * hs
                    rightPicLayer.height = rightPicLayer.height * hs
                }
                rightPicLayer.x = rightPicLayer.width / 2
                rightPicLayer.y = width2 * -0.1f
                val leftPicAnim = createTranslateAnimation(leftPicLayer, 0f, -0.2f * width2, startDuration)
                val rightPicAnim = createTranslateAnimation(leftPicLayer, 0f, 0.2f * width2, startDuration)
                leftPicLayer.addAnimation(leftPicAnim)
                rightPicLayer.addAnimation(rightPicAnim)
                list.add(leftPicLayer)
                list.add(rightPicLayer)
            }
        }
        // 设置动画入场和出场特效
        for (filter in list) {
            // The fades are added after the slides, so applyTransitionAnimation carries each slide
            // into the new set it builds.
            applyTransitionAnimation(index, filter)
        }
        matrixFilter.setItems(list)
    }

    /**
     * 四图模板效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initPicFourEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        val startDuration = if (index == 0) themeModel.startTime else 0L
        val endTimeOffset = getEndTimeOffset(index)
        // animTimeOffset is the absolute time the slides begin, after the first clip's
        // themeModel.startTime delay, and animDuration is the time left until the end. For
        // example, start 0, delay 500 and end 8500 give 500 and 8000.
        val animTimeOffset = startTimeOffset + startDuration
        val animDuration = endTimeOffset - animTimeOffset
        // Masks go to the FilterTrack at effects[0], and the images to the layer group at
        // effects[5].
        val matrixFilter = effects[0] as FilterTrack
        val layerGroupTrack = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:picFour, startTime:$startTimeOffset, endTime:$endTimeOffset"
        //----------------------------左边图片-------------------------------------
        // 左边图片
        val leftPicLayer = generateFrameGlImageView(index)
        leftPicLayer.startTime = startTimeOffset
        leftPicLayer.endTime = endTimeOffset
        // 左边图片遮罩
        val leftMask = AnimationFilter()
        leftMask.fillColor = Color.WHITE
        // The white mask is sized from the image before the image shrinks: 0.78 of the original
        // against the image's 0.74, so the mask is larger by 0.04 of the original size. The image
        // must be resized only after this read.
        leftMask.width = leftPicLayer.width * 0.78f
        leftMask.height = leftPicLayer.height * 0.78f
        leftMask.alpha = 1f
        leftMask.startTime = leftPicLayer.startTime
        leftMask.endTime = leftPicLayer.endTime
        // 图片
        leftPicLayer.width = leftPicLayer.width * 0.74f
        leftPicLayer.height = leftPicLayer.height * 0.74f
        // The left image is shifted by 0.38 * height2 and its mask copies the new x. The middle
        // image goes left of it and the right image right of it, each a 0.05 * height2 gap away,
        // using the already shrunk widths.
        leftPicLayer.x = leftPicLayer.x + height2 * 0.38f
        leftMask.x = leftPicLayer.x

        //----------------------------中间图片-------------------------------------
        // 中间
        val midPicLayer = generateFrameGlImageView(index)
        midPicLayer.startTime = startTimeOffset
        midPicLayer.endTime = endTimeOffset
        // 中间图片遮罩
        val midMask = AnimationFilter()
        midMask.fillColor = Color.WHITE
        // The middle and right images use 0.66 for the mask and 0.62 for the image, again reading
        // the size before it shrinks.
        midMask.width = midPicLayer.width * 0.66f
        midMask.height = midPicLayer.height * 0.66f
        midMask.alpha = 1f
        midMask.startTime = midPicLayer.startTime
        midMask.endTime = midPicLayer.endTime
        // 中间图片
        midPicLayer.width = midPicLayer.width * 0.62f
        midPicLayer.height = midPicLayer.height * 0.62f
        midPicLayer.x = leftPicLayer.x - leftPicLayer.width - height2 * 0.05f
        midMask.x = midPicLayer.x

        //----------------------------右边图片-------------------------------------
        // 右边
        val leftPicLayer2 = generateFrameGlImageView(index)
        leftPicLayer2.startTime = startTimeOffset
        leftPicLayer2.endTime = endTimeOffset
        // 右边图片遮罩
        val leftMask2 = AnimationFilter()
        leftMask2.fillColor = Color.WHITE
        leftMask2.width = leftPicLayer2.width * 0.66f
        leftMask2.height = leftPicLayer2.height * 0.66f
        leftMask2.alpha = 1f
        // The right mask copies its window from leftPicLayer, whose start and end match those of
        // leftPicLayer2.
        leftMask2.startTime = leftPicLayer.startTime
        leftMask2.endTime = leftPicLayer.endTime
        // 右边图片
        leftPicLayer2.width = leftPicLayer2.width * 0.62f
        leftPicLayer2.height = leftPicLayer2.height * 0.62f
        leftPicLayer2.x = leftPicLayer.x + leftPicLayer.width + height2 * 0.05f
        leftMask2.x = leftPicLayer2.x

        // 三张图片的平移动画时长为animDuration/4*3.5
        val aniLeftPicY = createTranslateAnimation(leftPicLayer, -0.38f * height2, 0f, startDuration)
        // The slide's duration is set to 3.5 / 4 of animDuration, which is 7000 in the example.
        // createTranslateAnimation had set its end to the layer end.
        aniLeftPicY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        val aniMidPicY = createTranslateAnimation(midPicLayer, -0.38f * height2, 0f, startDuration)
        aniMidPicY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        val aniRightPicY = createTranslateAnimation(leftPicLayer2, -0.38f * height2, 0f, startDuration)
        aniRightPicY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        // 构建缩放动画：animDuration/8
        val zoomIn = ScaleAnimation2()
        zoomIn.fromX = 1f
        zoomIn.fromY = 1f
        zoomIn.toX = 1.28f
        zoomIn.toY = 1.28f
        // zoomIn starts with the slides at animTimeOffset and lasts animDuration / 8, which is
        // 1000 in the example. It scales to 1.28 with pivotCenter off.
        zoomIn.startTime = aniLeftPicY.startTime
        zoomIn.duration = (animDuration.toFloat() / 8f).toLong()
        zoomIn.pivotCenter = false
        zoomIn.fillAfter = true
        // 构建透明度动画：平移结束后开始，时长animDuration/8
        val zoomOut = AlphaAnimation2()
        zoomOut.fromAlpha = 1f
        zoomOut.toAlpha = 0f
        // The fade to 0 starts when the slide ends, at 500 + 7000 = 7500 in the example, and lasts
        // animDuration / 8. It therefore ends at 8500, which is endTimeOffset, because 3.5 / 4
        // plus 1 / 8 equals 1 (up to Long truncation).
        zoomOut.startTime = animTimeOffset + (animDuration.toFloat() / 4f * 3.5f).toLong()
        zoomOut.duration = (animDuration.toFloat() / 8f).toLong()
        zoomOut.fillAfter = true
        // 构建缩放动画，时间为animDuration
        val lightScale = ScaleAnimation2()
        lightScale.fromX = 1f
        lightScale.fromY = 1f
        lightScale.toX = 1.4f
        lightScale.toY = 1.4f
        // lightScale runs across the whole animDuration from animTimeOffset, growing to 1.4 with
        // pivotCenter on.
        lightScale.startTime = animTimeOffset
        lightScale.duration = animDuration
        lightScale.pivotCenter = true
        lightScale.fillAfter = true
        // 构建中间图片动画
        val leftAllAnim = AnimationSet2()
        // zoomIn, zoomOut and lightScale are single instances added here and below to all six
        // sets, one for each of the three images and three masks. Changing one of them changes it
        // for every layer.
        leftAllAnim.addChild(aniMidPicY)
        leftAllAnim.addChild(zoomIn)
        leftAllAnim.addChild(zoomOut)
        leftAllAnim.addChild(lightScale)
        // 构建左边图片动画
        val leftAllAnim2 = AnimationSet2()
        leftAllAnim2.addChild(aniLeftPicY)
        leftAllAnim2.addChild(zoomIn)
        leftAllAnim2.addChild(zoomOut)
        leftAllAnim2.addChild(lightScale)
        // 构建右边图片动画
        val rightAllAnim = AnimationSet2()
        rightAllAnim.addChild(aniRightPicY)
        rightAllAnim.addChild(zoomIn)
        rightAllAnim.addChild(zoomOut)
        rightAllAnim.addChild(lightScale)
        // Each layer gets its set before applyTransitionAnimation, which flattens the set's
        // children into the set it builds.
        midPicLayer.addAnimation(leftAllAnim)
        leftPicLayer.addAnimation(leftAllAnim2)
        leftPicLayer2.addAnimation(rightAllAnim)
        // 应用入场和出场动画
        applyTransitionAnimation(index, midPicLayer)
        applyTransitionAnimation(index, leftPicLayer)
        applyTransitionAnimation(index, leftPicLayer2)

        layerGroupTrack.addLayer(midPicLayer)
        layerGroupTrack.addLayer(leftPicLayer)
        layerGroupTrack.addLayer(leftPicLayer2)

        //---------------------------------遮罩动画------------------------------------------------
        // 平移遮罩
        val aniLeftMaskY = createTranslateAnimation(leftMask, -0.38f * height2, 0f, startDuration)
        // Each mask slide uses the same start, delay and 3.5 / 4 duration as its image's slide, so
        // the mask moves with its image.
        aniLeftMaskY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        val aniMidMaskY = createTranslateAnimation(midMask, -0.38f * height2, 0f, startDuration)
        aniMidMaskY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        val aniRightMaskY = createTranslateAnimation(leftMask2, -0.38f * height2, 0f, startDuration)
        aniRightMaskY.duration = (animDuration.toFloat() / 4f * 3.5f).toLong()
        // 构建中间遮罩动画，与图片共用缩放和透明度动画
        val leftMaskAllAnim = AnimationSet2()
        leftMaskAllAnim.addChild(aniMidMaskY)
        leftMaskAllAnim.addChild(zoomIn)
        leftMaskAllAnim.addChild(zoomOut)
        leftMaskAllAnim.addChild(lightScale)
        // 构建左边遮罩动画
        val leftMaskAllAnim2 = AnimationSet2()
        leftMaskAllAnim2.addChild(aniLeftMaskY)
        leftMaskAllAnim2.addChild(zoomIn)
        leftMaskAllAnim2.addChild(zoomOut)
        leftMaskAllAnim2.addChild(lightScale)
        // 构建右边遮罩动画
        val rightMaskAllAnim = AnimationSet2()
        rightMaskAllAnim.addChild(aniRightMaskY)
        rightMaskAllAnim.addChild(zoomIn)
        rightMaskAllAnim.addChild(zoomOut)
        rightMaskAllAnim.addChild(lightScale)
        midMask.addAnimation(leftMaskAllAnim)
        leftMask.addAnimation(leftMaskAllAnim2)
        leftMask2.addAnimation(rightMaskAllAnim)
        // 应用入场和出场动画
        applyTransitionAnimation(index, midMask)
        applyTransitionAnimation(index, leftMask)
        applyTransitionAnimation(index, leftMask2)

        // The masks land in effects[0], which defaultEffects places first in the returned list.
        matrixFilter.addLayer(midMask)
        matrixFilter.addLayer(leftMask)
        matrixFilter.addLayer(leftMask2)
    }

    /**
     * 单图模板效果，不需要区分横竖版
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initPicOneEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // Unlike the slide-based layouts, startDuration here is an absolute time: the clip's
        // start, plus themeModel.startTime for the first clip. For example, 0 + 800 = 800 is used
        // directly as the scale start.
        val startDuration = if (index == 0) themeModel.startTime + startTimeOffset else startTimeOffset
        val endTimeOffset = getEndTimeOffset(index)
        // effects[2] receives the FULL-scaled frame and effects[5] the default-scaled copy. The
        // blur range in effects[3] is set to the same window.
        val picTrackFilter = effects[2] as AnimatedTextureFilter
        val radialBlurGroupFilter = effects[3] as RadialBlurGroupFilter
        val layerGroupTrack = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:picOne, startTime:$startTimeOffset, endTime:$endTimeOffset"
        // 放大动画
        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.startTime = startDuration
        scaleAnimation.endTime = endTimeOffset
        scaleAnimation.fromX = 1f
        scaleAnimation.fromY = 1f
        scaleAnimation.toX = 1.3f
        scaleAnimation.toY = 1.3f
        scaleAnimation.pivotCenter = true
        scaleAnimation.interpolator = DecelerateInterpolator()
        scaleAnimation.fillAfter = true
        // 框
        val pic = generateFrameGlImageView(index, GPUImageScaleType.FULL)
        // The same scaleAnimation instance is set on both pic and crop, so the two layers zoom to
        // 1.3 together. applyTransitionAnimation then wraps it into a separate set for each layer.
        pic.animation = scaleAnimation
        pic.startTime = startTimeOffset
        pic.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, pic)
        picTrackFilter.addLayer(pic)
        radialBlurGroupFilter.setTimeRange(pic.startTime, pic.endTime)
        // 材料
        val crop = generateFrameGlImageView(index)
        crop.animation = scaleAnimation
        crop.startTime = startTimeOffset
        crop.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, crop)
        layerGroupTrack.addLayer(crop)
    }

    /**
     * 三图模板效果，不需要区分横竖版
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initPicThreeEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // The scale start is absolute, as in initPicOneEffect. Only the FULL-scaled frame is
        // built, and it goes to effects[5].
        val startDuration = if (index == 0) themeModel.startTime + startTimeOffset else startTimeOffset
        val endTimeOffset = getEndTimeOffset(index)
        val layerGroupTrack = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:picThree, startTime:$startTimeOffset, endTime:$endTimeOffset"
        // 放大动画
        val scaleAnimation = ScaleAnimation2()
        // pivotCenter is left as ScaleAnimation2 has it here, unlike the single-picture and video
        // layouts, which set it to true.
        scaleAnimation.startTime = startDuration
        scaleAnimation.endTime = endTimeOffset
        scaleAnimation.fromX = 1f
        scaleAnimation.fromY = 1f
        scaleAnimation.toX = 1.3f
        scaleAnimation.toY = 1.3f
        scaleAnimation.fillAfter = true
        scaleAnimation.interpolator = DecelerateInterpolator()
        // 框
        val pic = generateFrameGlImageView(index, GPUImageScaleType.FULL)
        // Assigning animation directly replaces anything the generated layer already had before
        // the fades are added around the zoom.
        pic.animation = scaleAnimation
        pic.startTime = startTimeOffset
        pic.endTime = endTimeOffset
        applyTransitionAnimation(index, pic)
        layerGroupTrack.addLayer(pic)
    }

    /**
     * 双图模板之一效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initPicTwoEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // The scale start is absolute, as in initPicOneEffect. This layout ignores the effects
        // array.
        val startDuration = if (index == 0) themeModel.startTime + startTimeOffset else startTimeOffset
        val endTimeOffset = getEndTimeOffset(index)
        // Both new filters are appended to filterList after the six shared ones, so each
        // PicFunctionTwo clip makes the returned list two filters longer; two such clips give
        // eight entries.
        val picTrackFilter = FilterTrack()
        val layerGroupTrack = AnimatedTextureFilter()
        filterList.add(picTrackFilter)
        filterList.add(layerGroupTrack)
        val logMessage = "index:$index, type:picTwo, startTime:$startTimeOffset, endTime:$endTimeOffset"
        // 放大动画
        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.startTime = startDuration
        scaleAnimation.endTime = endTimeOffset
        scaleAnimation.fromX = 1f
        scaleAnimation.fromY = 1f
        scaleAnimation.toX = 1.3f
        scaleAnimation.toY = 1.3f
        scaleAnimation.pivotCenter = true
        scaleAnimation.fillAfter = true
        scaleAnimation.interpolator = DecelerateInterpolator()
        // 间距
        val pad = DensityUtils.dpToPx(WowApplication.getApplication(), 10f)
        // 框
        val pic = generateFrameGlImageView(index)
        // The white mask keeps the frame's full size, while the picture is then made pad smaller
        // in each dimension, pad being 10 dp converted to pixels.
        val picMask = AnimationFilter()
        picMask.fillColor = Color.WHITE
        picMask.alpha = 1f
        picMask.rotation = 0
        // The mask size is read before the picture shrinks. Both layers share scaleAnimation, so
        // they zoom together.
        picMask.width = pic.width
        picMask.height = pic.height
        picMask.startTime = startTimeOffset
        picMask.endTime = endTimeOffset
        picMask.animation = scaleAnimation
        // 应用入场和出场动画
        applyTransitionAnimation(index, picMask)
        // The mask goes to this clip's own FilterTrack and the picture to its own
        // AnimatedTextureFilter.
        picTrackFilter.addLayer(picMask)
        pic.width = pic.width - pad * 1f
        pic.height = pic.height - pad * 1f
        pic.animation = scaleAnimation
        pic.startTime = startTimeOffset
        pic.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, pic)
        layerGroupTrack.addLayer(pic)
    }

    /**
     * 视频之一效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initVideoOneEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        // The scale start is absolute, as in initPicOneEffect.
        val startDuration = if (index == 0) themeModel.startTime + startTimeOffset else startTimeOffset
        val endTimeOffset = getEndTimeOffset(index)
        // The zoomed frame goes to the OesAnimatedFilter at effects[4], and the tv_11.png overlay
        // goes to effects[5].
        val picTrackFilter = effects[4] as OesAnimatedFilter
        val layerGroupTrack = effects[5] as AnimatedTextureFilter
        val logMessage = "index:$index, type:videoOne, startTime:$startTimeOffset, endTime:$endTimeOffset"
        // 放大动画
        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.startTime = startDuration
        scaleAnimation.endTime = endTimeOffset
        scaleAnimation.fromX = 1f
        scaleAnimation.fromY = 1f
        scaleAnimation.toX = 1.5f
        scaleAnimation.toY = 1.5f
        scaleAnimation.pivotCenter = true
        // fillAfter is false in both video layouts, unlike the picture layouts, and the zoom
        // reaches 1.5 rather than 1.3.
        scaleAnimation.fillAfter = false
        scaleAnimation.interpolator = DecelerateInterpolator()
        // 框
        val media = generateFrameGlImageView(index, GPUImageScaleType.FULL)
        media.startTime = startTimeOffset
        media.endTime = endTimeOffset
        media.animation = scaleAnimation
        // 应用入场和出场动画
        applyTransitionAnimation(index, media)
        picTrackFilter.addLayer(media)

        // 材料
        val crop = createSingleGlImage("tv_11.png")
        // The overlay's width is set to height2 and its height to width2. It has no scale or
        // slide, only the fades.
        crop.width = height2.toFloat()
        crop.height = width2.toFloat()
        crop.startTime = startTimeOffset
        crop.endTime = endTimeOffset
        crop.alpha = 1f
        applyTransitionAnimation(index, crop)
        layerGroupTrack.addLayer(crop)
    }

    /**
     * 视频之二效果
     * @param index 当前fram的下标
     * @param effects 处理的过滤器集合
     */
    private fun initVideoTwoEffect(index: Int, effects: Array<ImageFilter>) {
        // 获取真正的开始和结束时间
        val startTimeOffset = getStartTimeOffset(index)
        val startDuration = if (index == 0) themeModel.startTime + startTimeOffset else startTimeOffset
        val endTimeOffset = getEndTimeOffset(index)
        // Here the frame uses the OesAnimatedFilter at effects[1] and the copy uses the one at
        // effects[4]. effects[3] gets the clip window as its blur range.
        val picTrackFilter = effects[1] as OesAnimatedFilter
        val radialBlurGroupFilter = effects[3] as RadialBlurGroupFilter
        val layerGroupTrack = effects[4] as OesAnimatedFilter
        val logMessage = "index:$index, type:videoTwo, startTime:$startTimeOffset, endTime:$endTimeOffset"
        // 放大动画
        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.startTime = startDuration
        scaleAnimation.endTime = endTimeOffset
        scaleAnimation.fromX = 1f
        scaleAnimation.fromY = 1f
        scaleAnimation.toX = 1.5f
        scaleAnimation.toY = 1.5f
        scaleAnimation.interpolator = DecelerateInterpolator()
        scaleAnimation.fillAfter = false
        scaleAnimation.pivotCenter = true
        // 框
        val pic = generateFrameGlImageView(index, GPUImageScaleType.FULL)
        pic.animation = scaleAnimation
        pic.startTime = startTimeOffset
        pic.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, pic)
        picTrackFilter.addLayer(pic)
        radialBlurGroupFilter.setTimeRange(pic.startTime, pic.endTime)
        // 材料
        val crop = generateFrameGlImageView(index)
        // The copy shares the frame's scaleAnimation instance, so both zoom together.
        crop.animation = scaleAnimation
        crop.startTime = startTimeOffset
        crop.endTime = endTimeOffset
        // 应用入场和出场动画
        applyTransitionAnimation(index, crop)
        layerGroupTrack.addLayer(crop)
    }

    /**
     * Builds the whole filter list from scratch on each call. The order of videoInfoList decides
     * the order in which layers are added to the shared filters.
     */
    override fun defaultEffects(): List<ImageFilter> {
        // Clearing first means a repeated call does not return filters left over from an earlier
        // call.
        filterList.clear()
        // 动态创建遮罩轨道
        val list = arrayOf<ImageFilter>(
            FilterTrack(),
            OesAnimatedFilter(),
            AnimatedTextureFilter(),
            RadialBlurGroupFilter(),
            OesAnimatedFilter(),
            AnimatedTextureFilter()
        )
        // The six filters are shared by all clips, and their positions are fixed: 0 FilterTrack, 1
        // and 4 OesAnimatedFilter, 2 and 5 AnimatedTextureFilter, 3 RadialBlurGroupFilter. The
        // init methods cast by these indices. With an empty videoInfoList, only these six are
        // returned, with no layers.
        filterList.addAll(list)
        // 不同类型的初始化不同的特效
        for ((index, videoInfo) in videoInfoList.withIndex()) {
            // A themeType not listed here throws IllegalArgumentException, leaving filterList
            // holding the layers already built for earlier clips.
            when (videoInfo.themeType) {
                KeyThemeFunctionType.PicFunctionOne -> initPicOneEffect(index, list)
                KeyThemeFunctionType.PicFunctionTwo -> initPicTwoEffect(index, list)
                KeyThemeFunctionType.PicFunctionThree -> initPicThreeEffect(index, list)
                KeyThemeFunctionType.PicFunctionFour -> initPicFourEffect(index, list)
                KeyThemeFunctionType.VideoFunctionOne -> initVideoOneEffect(index, list)
                KeyThemeFunctionType.VideoFunctionTwo -> initVideoTwoEffect(index, list)
                KeyThemeFunctionType.DoublePicFunctionOne -> initDoublePicOneEffect(index, list)
                KeyThemeFunctionType.DoublePicFunctionTwo -> initDoublePicTwoEffect(index, list)
                else -> throw IllegalArgumentException("指定的keyThemeFunctionType没有实现")
            }
        }
        // Returns filterList: the six shared filters followed by any pairs appended by
        // PicFunctionTwo clips.
        return filterList
    }
}
