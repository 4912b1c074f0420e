/*
 * Builds GpuLayer objects and translate animations for a theme's clips. Layers are sized against
 * the builder's width and height and timed on the clip timeline from TimelineMath. Subclasses
 * override apply and applyOverlay, and the shared helpers do the work. They turn a clip or picture
 * into a fitted layer, scatter short fading sprites across a clip's span, and load numbered frame
 * files from the theme folder. Theme assets come from the folder KeyThemeManager returns for
 * themeId, and sticker and sprite sizes scale by width / 1080. For pictures, createClip may decode
 * a bitmap into VideoEditBitmapManager before it builds the layer.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import android.graphics.Bitmap
import android.text.TextUtils
import android.view.animation.LinearInterpolator
import com.video.master.function.edit.BitmapCacheManager
import com.video.master.function.edit.VideoEditBitmapManager
import com.video.master.function.edit.data.MediaClip
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.function.edit.data.MediaFileInfo
import com.video.master.function.edit.data.VideoInfo2
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.function.edit.keytheme.util.BitmapLoader
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimatableLayer
import com.video.master.gpuimage.filter.animation.AnimatedFilterBase
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import com.video.master.gpuimage.util.Rotation
import com.video.master.utils.MediaUtil
import java.io.File
import java.util.Random

/**
 * width and height are the frame that every helper fits layers into, picks random sprite positions
 * within and scales theme images against, with 1080 as the reference width.
 */
open class ExtremeLayerBuilder(
    val themeId: Int,
    val width: Int,
    val height: Int
) {

    /** Adds this theme's layers for the clip at index to filters; the base adds none. */
    open fun apply(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
    }

    /** Adds this theme's overlay for the clip at index to filters; the base adds none. */
    open fun applyOverlay(filters: List<ImageFilter>, clips: List<MediaClip>, index: Int) {
    }



    /**
     * Uses the argument, not the themeId property. Callers inside this class pass the property.
     */
    fun getThemePicPath(themeId: Int): String {
        return KeyThemeManager.getInstance().getThemeFolder(themeId)
    }

    /**
     * Starts at posx and at a y measured up from the bottom edge by posy × 1.6 × (width / 1080).
     * It then moves 720 scaled units right and down, linearly, in absolute coordinates, and does
     * not hold the end position after endTime. Example: width 1080, height 1920, posy 100 give
     * fromY 1920 − 160 = 1760 and toY 2480, while toX is posx + 720.
     */
    protected fun createBottomSlideAnimation(
        posx: Float,
        posy: Float,
        startTime: Long,
        endTime: Long
    ): TranslateAnimation2 {
        val base = width / 1080.0f
        val translateAnimation = TranslateAnimation2()
        translateAnimation.setFromX(posx)
        translateAnimation.setFromY(height.toFloat() - posy * base * 1.6f)
        // The end point is the start read back plus the fixed offset, so fromX and fromY must be
        // set before this.
        val endX = translateAnimation.getFromX()
        translateAnimation.setToX(endX + 720 * base)
        val endY = translateAnimation.getFromY()
        translateAnimation.setToY(endY + 720 * base)
        translateAnimation.setRelative(false)
        translateAnimation.setFillAfter(false)
        translateAnimation.setInterpolator(LinearInterpolator())
        translateAnimation.setBeginTime(startTime)
        translateAnimation.setStopTime(endTime)
        return translateAnimation
    }

    /**
     * Mirrors createBottomSlideAnimation on the x axis: x is measured in from the right edge and y
     * is taken as given. Example: width 720 gives base 0.667, so posx 150 gives fromX 720 − 160 =
     * 560 and toX 560 + 480 = 1040.
     */
    protected fun createRightSlideAnimation(
        posx: Float,
        posy: Float,
        startTime: Long,
        endTime: Long
    ): TranslateAnimation2 {
        val translateAnimation2 = TranslateAnimation2()
        val base = width / 1080.0f
        translateAnimation2.setFromX(width.toFloat() - posx * base * 1.6f)
        translateAnimation2.setFromY(posy)
        val endX = translateAnimation2.getFromX()
        translateAnimation2.setToX(endX + 720 * base)
        val endY = translateAnimation2.getFromY()
        translateAnimation2.setToY(endY + 720 * base)
        translateAnimation2.setRelative(false)
        translateAnimation2.setFillAfter(false)
        translateAnimation2.setInterpolator(LinearInterpolator())
        translateAnimation2.setBeginTime(startTime)
        translateAnimation2.setStopTime(endTime)
        return translateAnimation2
    }

    /**
     * Size is the image file's pixel size times width / 1080, so art drawn for a 1080‑wide frame
     * keeps its share of any output width. The layer spans the clip at index, from durationBefore
     * to durationUntil.
     */
    protected fun createStickerClip(list: List<MediaClip>, index: Int, path: String): GpuLayer {
        val glLayer = GpuLayer()
        val base = width / 1080.0f
        val size = BitmapLoader.readSize(path)
        glLayer.setWidth(size.outWidth * base)
        glLayer.setHeight(size.outHeight * base)
        glLayer.setStartTime(TimelineMath.durationBefore(list, index))
        glLayer.setEndTime(TimelineMath.durationUntil(list, index))
        glLayer.setImagePath(path)
        glLayer.setAlpha(1.0f)
        return glLayer
    }

    /**
     * Emits one x.png layer every 200 ms, from the clip's start plus startTime until
     * durationUntil. Each layer gets a fresh random position and fades in, then out, within its
     * own slot. Example: a start of 1000 and durationUntil 1300 give the slots 1000..1200 and
     * 1200..1300. The first fades in until 1130 and fades out from 1131 to 1200.
     */
    private fun createXSprites(list: List<MediaClip>, index: Int, startTime: Long): List<GpuLayer> {
        var startTime = startTime
        val srcImageGPUSpriteList = ArrayList<GpuLayer>()
        startTime = TimelineMath.durationBefore(list, index) + startTime
        val durationUntil = TimelineMath.durationUntil(list, index)
        val picX = getThemePicPath(themeId) + File.separator + "x.png"
        // The image size is read once, outside the loop, because every sprite in this family uses
        // the same file.
        val readSize = BitmapLoader.readSize(picX)
        val base = width / 1080.0f
        // If the offset start is already at or past durationUntil, the loop does not run and the
        // list is empty.
        while (startTime < durationUntil) {
            val glLayer = GpuLayer()
            glLayer.setImagePath(picX)
            glLayer.setWidth(readSize.outWidth * base)
            glLayer.setHeight(readSize.outHeight * base)
            // rangeX and rangeY are the free space left around the sprite. Random.nextInt throws
            // IllegalArgumentException unless they are positive, so the scaled image must be
            // smaller than the frame in both directions.
            val rangeX = width - glLayer.getWidth().toInt()
            val rangeY = height - glLayer.getHeight().toInt()
            // Shifting by half the range centres the offsets on zero. Example: width 1080 and a
            // sprite 80 wide give rangeX 1000 and an offset in −500..499.
            val offsetX = Random().nextInt(rangeX) - rangeX / 2
            val offsetY = Random().nextInt(rangeY) - rangeY / 2
            glLayer.setOffsetX(offsetX)
            glLayer.setOffsetY(offsetY)
            val nextStartTime = startTime + 200
            glLayer.setStartTime(startTime)
            // The last slot is cut at durationUntil, so no sprite outlasts the clip. Its fades
            // shrink with it because they are computed from the final start and end.
            if (glLayer.getStartTime() + 200 <= durationUntil) {
                glLayer.setEndTime(nextStartTime)
            } else {
                glLayer.setEndTime(durationUntil)
            }
            glLayer.setAlpha(1.0f)
            val fadeIn = AlphaAnimation2()
            fadeIn.setFromAlpha(0.0f)
            fadeIn.setToAlpha(1.0f)
            fadeIn.setBeginTime(glLayer.getStartTime())
            // Fade‑in takes the first 65% of the slot, that is, the end time minus 35% of the
            // length, truncated to whole ms.
            fadeIn.setFinishTime(glLayer.getEndTime() - ((glLayer.getEndTime() - glLayer.getStartTime()) * 0.35f).toLong())
            fadeIn.setFillAfter(false)
            val fadeOut = AlphaAnimation2()
            fadeOut.setFromAlpha(1.0f)
            fadeOut.setToAlpha(0.0f)
            // Fade‑out starts one ms after fade‑in finishes, so the two animations never share a
            // millisecond.
            fadeOut.setBeginTime(fadeIn.getFinishTime() + 1)
            fadeOut.setFinishTime(glLayer.getEndTime())
            fadeOut.setFillAfter(false)
            glLayer.addAnimation(fadeIn)
            glLayer.addAnimation(fadeOut)
            startTime = nextStartTime
            srcImageGPUSpriteList.add(glLayer)
        }
        return srcImageGPUSpriteList
    }

    /**
     * Works like createXSprites, but it steps every 500 ms and picks the small, medium or large
     * plus image at random for each slot. All three sizes are read once before the loop.
     */
    private fun createPlusSprites(list: List<MediaClip>, index: Int, startTime: Long): List<GpuLayer> {
        var startTime = startTime
        val srcImageGPUSpriteList = ArrayList<GpuLayer>()
        startTime = TimelineMath.durationBefore(list, index) + startTime
        val durationUntil = TimelineMath.durationUntil(list, index)
        val themePicPath = getThemePicPath(themeId)
        val parhS = themePicPath + File.separator + "plus_s.png"
        val parhM = themePicPath + File.separator + "plus_m.png"
        val parhL = themePicPath + File.separator + "plus_l.png"
        val readSizeS = BitmapLoader.readSize(parhS)
        val readSizeM = BitmapLoader.readSize(parhM)
        val readSizeL = BitmapLoader.readSize(parhL)
        val base = width / 1080.0f
        while (startTime < durationUntil) {
            // nextInt(3) only returns 0, 1 or 2, and each branch advances startTime. Every pass
            // therefore moves the clock, and the loop ends.
            when (Random().nextInt(3)) {
                0 -> {
                    val glLayer = GpuLayer()
                    glLayer.setImagePath(parhS)
                    glLayer.setWidth(readSizeS.outWidth * base)
                    glLayer.setHeight(readSizeS.outHeight * base)
                    val rangeX = width - glLayer.getWidth().toInt()
                    val rangeY = height - glLayer.getHeight().toInt()
                    val offsetX = Random().nextInt(rangeX) - rangeX / 2
                    val offsetY = Random().nextInt(rangeY) - rangeY / 2
                    glLayer.setOffsetX(offsetX)
                    glLayer.setOffsetY(offsetY)
                    val nextStartTime = startTime + 500
                    glLayer.setStartTime(startTime)
                    // A full 500 ms slot ends at its start plus 500. A slot that would pass
                    // durationUntil is cut there.
                    if (glLayer.getStartTime() + 500 <= durationUntil) {
                        glLayer.setEndTime(nextStartTime)
                    } else {
                        glLayer.setEndTime(durationUntil)
                    }
                    glLayer.setAlpha(1.0f)
                    val fadeIn = AlphaAnimation2()
                    fadeIn.setFromAlpha(0.0f)
                    fadeIn.setToAlpha(1.0f)
                    fadeIn.setBeginTime(glLayer.getStartTime())
                    // Example: a full slot starting at 0 fades in until 500 − 175 = 325 and fades
                    // out from 326 to 500.
                    fadeIn.setFinishTime(glLayer.getEndTime() - ((glLayer.getEndTime() - glLayer.getStartTime()) * 0.35f).toLong())
                    fadeIn.setFillAfter(false)
                    val fadeOut = AlphaAnimation2()
                    fadeOut.setFromAlpha(1.0f)
                    fadeOut.setToAlpha(0.0f)
                    fadeOut.setBeginTime(fadeIn.getFinishTime() + 1)
                    fadeOut.setFinishTime(glLayer.getEndTime())
                    fadeOut.setFillAfter(false)
                    glLayer.addAnimation(fadeIn)
                    glLayer.addAnimation(fadeOut)
                    startTime = nextStartTime
                    srcImageGPUSpriteList.add(glLayer)
                }

                // Same steps as branch 0, with the medium image and its size.
                1 -> {
                    val glLayer2 = GpuLayer()
                    glLayer2.setImagePath(parhM)
                    glLayer2.setWidth(readSizeM.outWidth * base)
                    glLayer2.setHeight(readSizeM.outHeight * base)
                    val rangeX = width - glLayer2.getWidth().toInt()
                    val rangeY = height - glLayer2.getHeight().toInt()
                    val offsetX = Random().nextInt(rangeX) - rangeX / 2
                    val offsetY = Random().nextInt(rangeY) - rangeY / 2
                    glLayer2.setOffsetX(offsetX)
                    glLayer2.setOffsetY(offsetY)
                    val nextStartTime = startTime + 500
                    glLayer2.setStartTime(startTime)
                    // Same cut at durationUntil as branch 0, so the medium sprite also stays
                    // within the clip.
                    if (glLayer2.getStartTime() + 500 <= durationUntil) {
                        glLayer2.setEndTime(nextStartTime)
                    } else {
                        glLayer2.setEndTime(durationUntil)
                    }
                    glLayer2.setAlpha(1.0f)
                    val fadeIn = AlphaAnimation2()
                    fadeIn.setFromAlpha(0.0f)
                    fadeIn.setToAlpha(1.0f)
                    fadeIn.setBeginTime(glLayer2.getStartTime())
                    fadeIn.setFinishTime(glLayer2.getEndTime() - ((glLayer2.getEndTime() - glLayer2.getStartTime()) * 0.35f).toLong())
                    fadeIn.setFillAfter(false)
                    val fadeOut = AlphaAnimation2()
                    fadeOut.setFromAlpha(1.0f)
                    fadeOut.setToAlpha(0.0f)
                    fadeOut.setBeginTime(fadeIn.getFinishTime() + 1)
                    fadeOut.setFinishTime(glLayer2.getEndTime())
                    fadeOut.setFillAfter(false)
                    glLayer2.addAnimation(fadeIn)
                    glLayer2.addAnimation(fadeOut)
                    srcImageGPUSpriteList.add(glLayer2)
                    startTime = nextStartTime
                }

                // Same steps as branch 0, with the large image and its size.
                2 -> {
                    val glLayer3 = GpuLayer()
                    glLayer3.setImagePath(parhL)
                    glLayer3.setWidth(readSizeL.outWidth * base)
                    glLayer3.setHeight(readSizeL.outHeight * base)
                    // The large image leaves the least free space, so it is the first to make
                    // nextInt throw if it grows to the frame's width or height.
                    val rangeX = width - glLayer3.getWidth().toInt()
                    val rangeY = height - glLayer3.getHeight().toInt()
                    val offsetX = Random().nextInt(rangeX) - rangeX / 2
                    val offsetY = Random().nextInt(rangeY) - rangeY / 2
                    glLayer3.setOffsetX(offsetX)
                    glLayer3.setOffsetY(offsetY)
                    val nextStartTime = startTime + 500
                    glLayer3.setStartTime(startTime)
                    if (glLayer3.getStartTime() + 500 <= durationUntil) {
                        glLayer3.setEndTime(nextStartTime)
                    } else {
                        glLayer3.setEndTime(durationUntil)
                    }
                    glLayer3.setAlpha(1.0f)
                    val fadeIn = AlphaAnimation2()
                    fadeIn.setFromAlpha(0.0f)
                    fadeIn.setToAlpha(1.0f)
                    fadeIn.setBeginTime(glLayer3.getStartTime())
                    fadeIn.setFinishTime(glLayer3.getEndTime() - ((glLayer3.getEndTime() - glLayer3.getStartTime()) * 0.35f).toLong())
                    fadeIn.setFillAfter(false)
                    val fadeOut = AlphaAnimation2()
                    fadeOut.setFromAlpha(1.0f)
                    fadeOut.setToAlpha(0.0f)
                    fadeOut.setBeginTime(fadeIn.getFinishTime() + 1)
                    fadeOut.setFinishTime(glLayer3.getEndTime())
                    fadeOut.setFillAfter(false)
                    glLayer3.addAnimation(fadeIn)
                    glLayer3.addAnimation(fadeOut)
                    srcImageGPUSpriteList.add(glLayer3)
                    startTime = nextStartTime
                }
            }
        }
        return srcImageGPUSpriteList
    }

    /**
     * Same 200 ms scheme as createXSprites, using triangle.png.
     */
    private fun createTriangleSprites(list: List<MediaClip>, index: Int, startTime: Long): List<GpuLayer> {
        var startTime = startTime
        val srcImageGPUSpriteList = ArrayList<GpuLayer>()
        startTime = TimelineMath.durationBefore(list, index) + startTime
        val durationUntil = TimelineMath.durationUntil(list, index)
        val picTriangle = getThemePicPath(themeId) + File.separator + "triangle.png"
        val readSize = BitmapLoader.readSize(picTriangle)
        val base = width / 1080.0f
        while (startTime < durationUntil) {
            val glLayer = GpuLayer()
            glLayer.setImagePath(picTriangle)
            glLayer.setWidth(readSize.outWidth * base)
            glLayer.setHeight(readSize.outHeight * base)
            val rangeX = width - glLayer.getWidth().toInt()
            val rangeY = height - glLayer.getHeight().toInt()
            val offsetX = Random().nextInt(rangeX) - rangeX / 2
            val offsetY = Random().nextInt(rangeY) - rangeY / 2
            glLayer.setOffsetX(offsetX)
            glLayer.setOffsetY(offsetY)
            val nextStartTime = startTime + 200
            glLayer.setStartTime(startTime)
            if (glLayer.getStartTime() + 200 <= durationUntil) {
                glLayer.setEndTime(nextStartTime)
            } else {
                glLayer.setEndTime(durationUntil)
            }
            glLayer.setAlpha(1.0f)
            val fadeIn = AlphaAnimation2()
            fadeIn.setFromAlpha(0.0f)
            fadeIn.setToAlpha(1.0f)
            fadeIn.setBeginTime(glLayer.getStartTime())
            fadeIn.setFinishTime(glLayer.getEndTime() - ((glLayer.getEndTime() - glLayer.getStartTime()) * 0.35f).toLong())
            // Unlike the x and plus sprites, both fades here set fill‑after to true.
            fadeIn.setFillAfter(true)
            val fadeOut = AlphaAnimation2()
            fadeOut.setFromAlpha(1.0f)
            fadeOut.setToAlpha(0.0f)
            fadeOut.setBeginTime(fadeIn.getFinishTime() + 1)
            fadeOut.setFinishTime(glLayer.getEndTime())
            fadeOut.setFillAfter(true)
            glLayer.addAnimation(fadeIn)
            glLayer.addAnimation(fadeOut)
            startTime = nextStartTime
            srcImageGPUSpriteList.add(glLayer)
        }
        return srcImageGPUSpriteList
    }

    /**
     * Result order is plus sprites (withPlus), then x sprites (withX), then triangle sprites (withTriangle), and the
     * list is empty when all three are false. startTime is an offset from the start of the clip at
     * index.
     */
    fun createSpriteLayers(
        list: List<MediaClip>,
        index: Int,
        startTime: Long,
        withPlus: Boolean,
        withX: Boolean,
        withTriangle: Boolean
    ): List<GpuLayer> {
        val result = ArrayList<GpuLayer>()
        // Each family starts at the same offset and runs to the clip's end on its own clock. The
        // families overlap in time and do not follow one another.
        if (withPlus) {
            result.addAll(createPlusSprites(list, index, startTime))
        }
        if (withX) {
            result.addAll(createXSprites(list, index, startTime))
        }
        if (withTriangle) {
            result.addAll(createTriangleSprites(list, index, startTime))
        }
        return result
    }

    /**
     * Same as createMoveAnimationWithDelay with zero delay, so the move spans the layer's whole
     * lifetime.
     */
    fun moveByProgress(glObject: GpuLayer, dx: Float, dy: Float): AnimatedFilterBase {
        return createMoveAnimationWithDelay(glObject, dx, dy, 0L)
    }


    /**
     * Moves by fixed deltas from delay ms after the layer's start until the layer's end, and
     * fill-after holds the final position.
     */
    fun createMoveAnimationWithDelay(
        glObject: GpuLayer,
        dx: Float,
        dy: Float,
        delay: Long
    ): AnimatedFilterBase {
        // The ranges run from 0 to the deltas, so dx and dy are the total distance covered by the
        // layer's end time.
        val translateAnimation2 = TranslateAnimation2()
        translateAnimation2.setXRange(0f, dx)
        translateAnimation2.setYRange(0f, dy)
        // Begin and finish are read from the layer now. Its start and end times must be set before
        // the call, and later changes to them are not followed.
        translateAnimation2.setBeginTime(glObject.getStartTime() + delay)
        translateAnimation2.setFinishTime(glObject.getEndTime())
        translateAnimation2.setFillAfter(true)
        translateAnimation2.setRelative(false)
        return translateAnimation2
    }

    /**
     * The clip at index must hold a MediaFileInfo, or the cast throws ClassCastException, and
     * childeIndex must be a valid index into its childEditInfo. The child layer takes the parent
     * clip's time span.
     */
    fun createChildVideo(
        list: List<MediaClip>,
        index: Int,
        childeIndex: Int,
        scaleType: GPUImageScaleType
    ): GpuLayer {
        val durationBefore = TimelineMath.durationBefore(list, index)
        val durationUntil = TimelineMath.durationUntil(list, index)
        val videoInfo = list[index].videoInfo
        val oldPicInfo = videoInfo as MediaFileInfo
        // The child item, not the parent, supplies the size and type that createClip uses to fit
        // the layer.
        val videoInfo2 = oldPicInfo.subItems[childeIndex]
        return createClip(videoInfo2, durationBefore, durationUntil, scaleType)
    }

    /**
     * Fits an image file into the frame. wh is the frame's height / width and hw is the picture's.
     * FIT matches the frame on the side that constrains it, and NONE and FULL cover the frame.
     * Example: a frame of 1080×1920 (wh 1.78) and a square picture (hw 1) give 1080×1080 under FIT
     * and 1920×1920 under FULL.
     */
    fun createImage(
        path: String,
        startTime: Long,
        end: Long,
        scaleType: GPUImageScaleType
    ): GpuLayer {
        val gLayer = GpuLayer()
        val option = BitmapLoader.readSize(path)
        // Despite its name, wh is height over width, the same orientation as hw, so the two ratios
        // compare directly.
        val wh = height.toFloat() / this.width.toFloat()
        val hw = option.outHeight.toFloat() / option.outWidth.toFloat()
        // height × hw / wh reduces to width × hw, and wh × width / hw reduces to height / hw. Any
        // other scale type leaves width and height unset here.
        when (scaleType) {
            GPUImageScaleType.FIT -> if (wh > hw) {
                gLayer.setWidth(width.toFloat())
                gLayer.setHeight(hw * this.height.toFloat() / wh)
            } else {
                gLayer.setWidth(wh * (this.width.toFloat() / hw))
                gLayer.setHeight(this.height.toFloat())
            }

            GPUImageScaleType.NONE, GPUImageScaleType.FULL -> if (wh > hw) {
                gLayer.setWidth(wh * (this.width.toFloat() / hw))
                gLayer.setHeight(height.toFloat())
            } else {
                gLayer.setWidth(width.toFloat())
                gLayer.setHeight(hw * this.height.toFloat() / wh)
            }

            else -> {}
        }
        gLayer.setStartTime(startTime)
        gLayer.setImagePath(path)
        gLayer.setAlpha(1.0F)
        gLayer.setEndTime(end)
        return gLayer
    }

    /**
     * The layer spans the clip at index on the timeline and is fitted by createClip from the
     * clip's own videoInfo.
     */
    fun createVideo(
        list: List<MediaClip>,
        index: Int,
        scaleType: GPUImageScaleType
    ): GpuLayer {
        val videoInfo = list[index].videoInfo
        return createClip(
            videoInfo,
            TimelineMath.durationBefore(list, index),
            TimelineMath.durationUntil(list, index),
            scaleType
        )
    }

    /**
     * Builds a fitted layer for a picture or a video item over start..end. For a picture, it first
     * warms the bitmap cache, then sizes the layer with the same FIT and FULL math as createImage.
     * The picture's aspect comes from width and height, while a video's comes from its scaled size
     * plus a rotation.
     */
    private fun createClip(
        info: VideoInfo2,
        startTime: Long,
        end: Long,
        type: GPUImageScaleType
    ): GpuLayer {
        if (info is MediaFileInfo) {
            val key = info.path
            val curBmp: Bitmap? =
                VideoEditBitmapManager.Instance.get(key)
            if (curBmp == null) {
                // The estimate is 4 bytes per pixel of the scaled size. Example: 1000×750 needs
                // 3,000,000 bytes.
                val needSize: Long = (info.scaledWidth * info.scaledHeight
                        * 4).toLong()
                val isOver: Boolean =  VideoEditBitmapManager.Instance.isOverIfPut(needSize)
                // A picture is decoded only when it is absent from VideoEditBitmapManager and
                // would fit there. It must also be absent from BitmapCacheManager, otherwise
                // nothing is decoded or copied across.
                if (!isOver) {
                    val resultBmp: Bitmap? =  BitmapCacheManager.getInstance().get(
                        key
                    )
                    if (resultBmp == null) {
                        // The decode uses the original width and height and the rotation, and the
                        // result is stored under the file path. That path is the same key the
                        // layer's image path uses.
                        val bitmap: Bitmap = MediaUtil.decodeRotatedBitmap(
                            info.path,
                            info.originalWidth.toFloat(),
                            info.originalHeight.toFloat(), info.rotation
                        )
                        VideoEditBitmapManager.Instance.put(key, bitmap)
                    }
                }
            }
        }
        val gLayer = GpuLayer()
        val wh = height.toFloat() / this.width.toFloat()
        val hw: Float
        // Pictures take their aspect from width and height. Videos take theirs from the scaled
        // size, and they also take their rotation, in degrees, from trimEnd.
        if (info is MediaFileInfo) {
            // Only pictures get a source size. Videos get a rotation in the other branch instead.
            gLayer.setSourceWidth(info.originalWidth)
            gLayer.setSourceHeight(info.originalHeight)
            hw = info.height.toFloat() / info.width.toFloat()
        } else {
            hw = info.scaledHeight.toFloat() / info.scaledWidth.toFloat()
            gLayer.setRotation(info.trimEnd)
        }
        // Same fitting as createImage, applied to the ratio chosen above.
        when (type) {
            GPUImageScaleType.FIT -> if (wh > hw) {
                gLayer.setWidth(width.toFloat())
                gLayer.setHeight(hw * this.height.toFloat() / wh)
            } else {
                gLayer.setWidth(wh * (this.width.toFloat() / hw))
                gLayer.setHeight(this.height.toFloat())
            }

            GPUImageScaleType.NONE, GPUImageScaleType.FULL -> if (wh > hw) {
                gLayer.setWidth(wh * (this.width.toFloat() / hw))
                gLayer.setHeight(height.toFloat())
            } else {
                gLayer.setWidth(width.toFloat())
                gLayer.setHeight(hw * this.height.toFloat() / wh)
            }

            else -> {}
        }
        gLayer.setStartTime(startTime)
        // Pictures and videos both use the file path as the image path. For a picture, this
        // matches the cache key used above.
        gLayer.setImagePath(info.path)
        gLayer.setAlpha(1.0F)
        gLayer.setEndTime(end)
        return gLayer
    }

    /**
     * Makes one full‑frame layer per numbered PNG in the theme folder, played back to back for
     * frameDuration ms each from startTime. The result is empty if the folder path is empty or is
     * not a directory, and also when frameCount is 0. When calculateTotalDuration is true, every
     * layer loops over the summed length of the frames that were kept.
     */
    public fun createNumberedFrames(
        path: String,
        startFrame: Int,
        frameCount: Int,
        frameDuration: Int,
        scaleType: GPUImageScaleType,
        startTime: Long,
        calculateTotalDuration: Boolean
    ): List<GpuLayer> {
        var totalDuration: Long = 0
        val layers = ArrayList<GpuLayer>()

        val themePicPath = KeyThemeManager.getInstance().getThemeFolder(themeId)
        if (TextUtils.isEmpty(themePicPath)) {
            return layers
        }

        val dir = File(themePicPath)
        if (!dir.exists() || !dir.isDirectory) {
            return layers
        }

        var currentTime = startTime
        for (i in startFrame until startFrame + frameCount) {
            val sprite = GpuLayer()
            val imagePath: String

            // Numbers below 10 get a leading zero. Example: path frame_ gives frame_07.png for 7
            // and frame_12.png for 12.
            imagePath = if (i < 10) {
                "$themePicPath${File.separator}${path}0${i}.png"
            } else {
                "$themePicPath${File.separator}${path}${i}.png"
            }
            val options = BitmapLoader.readSize(imagePath)
            val needSize: Int = options.outWidth * options.outHeight * 4
            // A frame is decoded and cached only when trimTo returns false and the path is not
            // cached. If that decode fails, continue skips the frame before currentTime moves, so
            // the next frame takes its slot.
            val ok = BitmapCacheManager.getInstance().trimTo(needSize.toLong())


            // A frame whose bitmap cannot be decoded is left out
            if (!ok && BitmapCacheManager.getInstance().get(imagePath) == null) {
                val bitmap = BitmapLoader.loadUnscaled(imagePath)
                if (bitmap == null) continue
                BitmapCacheManager.getInstance().put(imagePath, bitmap)
            }

            // Each layer carries exactly one start and one end in its frame arrays.
            val startArray = LongArray(1)
            val endArray = LongArray(1)
            sprite.setStartTime(currentTime)
            currentTime += frameDuration.toLong()
            sprite.setEndTime(currentTime)
            startArray[0] = sprite.getStartTime()
            // Each frame's end time is one ms before the next frame starts, so adjacent frames
            // never overlap. Only when i equals startFrame + frameCount - 1 does the end match the
            // layer end. Example: startTime 0 and frameDuration 34 give 0..33 and 34..67.
            if (i == startFrame + frameCount - 1) {
                endArray[0] = sprite.getEndTime()
            } else {
                endArray[0] = sprite.getEndTime() - 1
            }

            sprite.setStartFrames(startArray)
            sprite.setEndFrames(endArray)

            // FIT and FULL follow the createImage math, where (width / pictureRatio) ×
            // containerRatio equals height / pictureRatio. Unlike createImage, NONE and any other
            // type stretch the frame to the full width and height.
            val containerRatio = height.toFloat() / width.toFloat()
            val pictureRatio = options.outHeight.toFloat() / options.outWidth.toFloat()

            when (scaleType) {
                GPUImageScaleType.FIT -> {
                    if (containerRatio > pictureRatio) {
                        sprite.setWidth(width.toFloat())
                        sprite.setHeight(pictureRatio * height / containerRatio)
                    } else {
                        sprite.setWidth((width / pictureRatio) * containerRatio)
                        sprite.setHeight(height.toFloat())
                    }
                }

                GPUImageScaleType.FULL -> {
                    if (containerRatio > pictureRatio) {
                        sprite.setWidth((width / pictureRatio) * containerRatio)
                        sprite.setHeight(height.toFloat())
                    } else {
                        sprite.setWidth(width.toFloat())
                        sprite.setHeight(pictureRatio * height / containerRatio)
                    }
                }

                else -> {
                    sprite.setWidth(width.toFloat())
                    sprite.setHeight(height.toFloat())
                }
            }

            sprite.setTranslateX(0f)
            sprite.setTranslateY(0f)
            sprite.setAlpha(1.0f)
            sprite.setImagePath(imagePath)
            layers.add(sprite)
            // The loop flag is set on every layer, but the loop duration is only set afterwards,
            // once all frames are known.
            sprite.setLoop(calculateTotalDuration)
            // Only frames that were kept add to the total. Example: 10 frames of 34 ms give 340,
            // and 9 if one frame fails to load.
            totalDuration = (sprite.getEndTime() - sprite.getStartTime()) + totalDuration
        }

        if (calculateTotalDuration) {
            for (layer in layers) {
                layer.setLoopDuration(totalDuration)
            }
        }
        return layers
    }
}
