/*
 * Adds the layers for one clip of the first double-picture type into fixed slots 9, 10, 15 and 16
 * of the shared filter list. These layers are the clip's video and its first child video side by
 * side, texture and overlay images, black lines with timed green lines sliding across them, and
 * two cropped copies of the videos that zoom and slide. Timings are fractions of the clip's
 * duration. For clips after the first, several layers start earlier and fade in.
 */
package com.video.master.function.edit.keytheme.theme.extreme.numbers

import android.view.animation.DecelerateInterpolator
import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.util.TimelineMath
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeLayerBuilder
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File

class DoublePicOneLayer(themeId: Int, width: Int, height: Int) :
    ExtremeLayerBuilder(themeId, width, height) {

    /**
     * Precondition: allFilters still has the 17-slot layout from
     * ExtremeMixedFilterTheme.defaultEffects, from before its cleanup pass, or the casts of slots
     * 9, 10, 15 and 16 throw ClassCastException.
     */
    fun addDoublePicLayers(
        allFilters: List<ImageFilter>,
        videoList: List<MediaClip>,
        video_index: Int
    ) {
        // gap_y = 1 - 0.7 = 0.3 and gap_x = 0.15; gap_x and y - gap_x = 0.85 are the last two
        // CropRect values for slots 10 and 15, and 0.5 - gap_x = 0.35 places the black lines.
        val x: Float = 1f
        val y: Float = 1f
        val scale_rate = 0.7f
        val gap_y: Float = x - scale_rate
        val gap_x: Float = gap_y / 2f

        var backGroundfilter = allFilters[9] as GPUImageFactory
        var mediaClip1 = createVideo(videoList, video_index, GPUImageScaleType.FULL)
        var mediaClip2 = createChildVideo(videoList, video_index, 0, GPUImageScaleType.FULL)
        // mediaClip2.x is set to half its own width, while mediaClip1.x is offset by minus half of
        // its width; with two 1080-wide layers starting at 0, they end up at 540 and -540.
        mediaClip2.x = mediaClip2.width / 2f

        mediaClip1.x = mediaClip1.x - mediaClip1.width / 2f

        backGroundfilter.addLayer(mediaClip2)
        backGroundfilter.addLayer(mediaClip1)


        // The texture and overlay images span this clip's range, from durationBefore to
        // durationUntil of video_index.
        var mediaClip = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_texture.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FULL)
        backGroundfilter.addLayer(mediaClip)

        var mediaClip_x = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_x.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FULL)
        backGroundfilter.addLayer(mediaClip_x)

        var mediaClip_black_top = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_black_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)
        var mediaClip_black_bottom = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_black_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)
        // The black lines sit at -(0.35 × height) and +(0.35 × height), each moved a further half
        // line height outward; with height 1920 that is 672 plus half a line. The bottom line uses
        // the top line's height, which comes from the same image.
        mediaClip_black_top.y = -(0.5f-gap_x) * height - mediaClip_black_top.height / 2f
        mediaClip_black_bottom.y = (0.5f-gap_x) * height + mediaClip_black_top.height / 2f
        backGroundfilter.addLayer(mediaClip_black_top)
        backGroundfilter.addLayer(mediaClip_black_bottom)
        var mediaClip_green_line_top = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_green_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)

        var mediaClip_green_line_bottom = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_green_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)

        var mediaClip_green_line_top_2 = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_green_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)
        var mediaClip_green_line_bottom_2 = createImage(getThemePicPath(themeId).toString() + File.separator + "pic_double_01_green_line.png", TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index), GPUImageScaleType.FIT)

        // Green-line starts are offset by 0.2413 d (top), 0.3217 d (bottom, top_2) and 0.4021 d
        // (bottom_2), and each line lasts 0.4021 d. Each end time is computed from the already
        // shifted start, so the start must be set first; for d = 3000 ms the top line runs from
        // +723 to +1929 ms.
        var video_clip_duration = TimelineMath.clipDuration(videoList, video_index)
        //设置起始时间
        mediaClip_green_line_top.setStartTime(mediaClip_green_line_top.getStartTime() + (video_clip_duration * 0.24128686f).toLong())
        //设置结束时间
        mediaClip_green_line_top.setEndTime(mediaClip_green_line_top.getStartTime() + (video_clip_duration * 0.40214476f).toLong())

        mediaClip_green_line_bottom.setStartTime(mediaClip_green_line_bottom.getStartTime() + (video_clip_duration * 0.32171583f).toLong())
        mediaClip_green_line_bottom.setEndTime(mediaClip_green_line_bottom.getStartTime() + (video_clip_duration * 0.40214476f).toLong())

        mediaClip_green_line_top_2.setStartTime(mediaClip_green_line_top_2.getStartTime() + (video_clip_duration * 0.32171583f).toLong())
        mediaClip_green_line_top_2.setEndTime(mediaClip_green_line_top_2.getStartTime() + (video_clip_duration * 0.40214476f).toLong())

        mediaClip_green_line_bottom_2.setStartTime(mediaClip_green_line_bottom_2.getStartTime() + (video_clip_duration * 0.40214476f).toLong())
        mediaClip_green_line_bottom_2.setEndTime(mediaClip_green_line_bottom_2.getStartTime() + (video_clip_duration * 0.40214476f).toLong())
        // Top lines start one line width toward +x and bottom lines one width toward -x; the move
        // offsets below are twice the width, the distance between those two positions.
        mediaClip_green_line_top.x = mediaClip_green_line_top.width.toFloat()
        mediaClip_green_line_bottom.x = -mediaClip_green_line_bottom.width.toFloat()
        mediaClip_green_line_top_2.x = mediaClip_green_line_top_2.width.toFloat()
        mediaClip_green_line_bottom_2.x = -mediaClip_green_line_bottom_2.width.toFloat()


        // Each black line gets one green line at its y minus 1.5 green heights and another at its
        // y plus its height minus half a green height.
        mediaClip_green_line_top.y = mediaClip_black_top.y - mediaClip_green_line_top.height * 1.5f
        mediaClip_green_line_bottom.y = mediaClip_black_top.y + mediaClip_black_top.height - mediaClip_green_line_top.height * 0.5f - 1
        mediaClip_green_line_top_2.y = mediaClip_black_bottom.y - mediaClip_green_line_top_2.height * 1.5f
        mediaClip_green_line_bottom_2.y = mediaClip_black_bottom.y + mediaClip_black_bottom.height - mediaClip_green_line_top.height * 0.5f
        var animation1 = moveByProgress(mediaClip_green_line_top, -mediaClip_green_line_top.width.toFloat() * 2, 0f)
        var animation2 = moveByProgress(mediaClip_green_line_bottom, mediaClip_green_line_bottom.width.toFloat() * 2, 0f)

        mediaClip_green_line_top.addAnimation(animation1)
        mediaClip_green_line_bottom.addAnimation(animation2)

        animation1 = moveByProgress(mediaClip_green_line_top_2, -mediaClip_green_line_top_2.width.toFloat() * 2, 0f)
        animation2 = moveByProgress(mediaClip_green_line_bottom_2, mediaClip_green_line_bottom_2.width.toFloat() * 2, 0f)

        mediaClip_green_line_top_2.addAnimation(animation1)
        mediaClip_green_line_bottom_2.addAnimation(animation2)

        // Only top and bottom_2 go into slot 9; bottom and top_2 are added to slot 16 near the
        // end.
        backGroundfilter.addLayer(mediaClip_green_line_top)
        backGroundfilter.addLayer(mediaClip_green_line_bottom_2)

        var filter = allFilters[10] as AnimatedTextureFilter

        var mediaClip3 = createVideo(videoList, video_index, GPUImageScaleType.FULL)
        mediaClip3.x = mediaClip3.x - width
        filter.cropRect = CropRect(0f, x, gap_x, y - gap_x)
        filter.addLayer(mediaClip3)

        filter = allFilters[15] as AnimatedTextureFilter
        var mediaClip4 = createChildVideo(videoList, video_index, 0, GPUImageScaleType.FULL)
        // The child video in slot 15 is scaled by 0.7 if its width exceeds the theme width by more
        // than 1, otherwise by 0.5. At width 1080, a 1620-wide layer becomes 1134 and a 1080-wide
        // one becomes 540. width / 2 is integer division, so an odd width drops its half.
        if (mediaClip4.width - width > 1) {
            mediaClip4.width = mediaClip4.width * 0.7f
            mediaClip4.height = mediaClip4.height * 0.7f
        } else {
            mediaClip4.width = mediaClip4.width * 0.5f
            mediaClip4.height = mediaClip4.height * 0.5f
        }

        mediaClip4.x = mediaClip4.x - (mediaClip4.width / 2f + width / 2)
        filter.cropRect = CropRect(0f, 0.5f, gap_x, y - gap_x)
        filter.addLayer(mediaClip4)

        // One ScaleAnimation2 (1.1 to 1.4, decelerating) is attached to both mediaClip4 and
        // mediaClip3, with its timing taken from mediaClip4 alone, even when mediaClip3's start is
        // moved below.
        val scaleAnimation = ScaleAnimation2()
        scaleAnimation.setFromScaleX(1.1f)
        scaleAnimation.setFromScaleY(1.1f)
        scaleAnimation.setToScaleX(1.4f)
        scaleAnimation.setToScaleY(1.4f)
        scaleAnimation.setFillBefore(false)
        scaleAnimation.setFillAfter(true)
        scaleAnimation.setInterpolator(DecelerateInterpolator())
        scaleAnimation.startTime = mediaClip4.startTime
        scaleAnimation.duration = mediaClip4.duration
        mediaClip4.addAnimation(scaleAnimation)
        mediaClip3.addAnimation(scaleAnimation)

        // Both slides begin after a delay of 0.6166 d and are lengthened by 0.0536 d; for d = 3000
        // ms the delay is 1849 ms and the length grows by 160 ms after toLong truncation.
        animation1 = createMoveAnimationWithDelay(mediaClip3, width / 4f, 0f, (video_clip_duration * 0.616622f).toLong())
        animation1.duration = (animation1.duration + video_clip_duration * 0.053619303f).toLong()
        mediaClip3.addAnimation(animation1)

        animation2 = createMoveAnimationWithDelay(mediaClip4, width / 2f + ((mediaClip4.width - width / 2f) / 2), 0f, (video_clip_duration * 0.616622f).toLong())
        animation2.duration = (animation2.duration + video_clip_duration * 0.053619303f).toLong()
        mediaClip4.addAnimation(animation2)

        // Only for clips after the first, five layers (the main, child and slot 10 videos, the
        // overlay and the texture) start earlier by an amount clampDuration derives from this
        // clip's and the previous clip's trimmed lengths. One AlphaAnimation2 fades four of them
        // from 0 to 1, ending 1 ms before this clip's own start; mediaClip3 gets no fade, and
        // mediaClip4 and the lines keep their start.
        if (video_index != 0) {
            var previous_video_duration = TimelineMath.clampDuration(
                400,
                video_clip_duration,
                videoList[video_index - 1].trim.duration,
                2
            )
            mediaClip3.startTime = mediaClip3.startTime - previous_video_duration
            mediaClip2.startTime = mediaClip2.startTime - previous_video_duration
            mediaClip1.startTime = mediaClip1.startTime - previous_video_duration
            mediaClip_x.startTime = mediaClip_x.startTime - previous_video_duration
            mediaClip.startTime = mediaClip.startTime - previous_video_duration
            val alphaAnimation = AlphaAnimation2()

            alphaAnimation.setStartTime(mediaClip1.startTime)

            alphaAnimation.setDuration(TimelineMath.durationBefore(videoList, video_index) - 1 - mediaClip1.startTime)

            alphaAnimation.setFromAlpha(0f)

            alphaAnimation.setToAlpha(1f)

            alphaAnimation.setFillAfter(true)
            mediaClip1.addAnimation(alphaAnimation)
            mediaClip2.addAnimation(alphaAnimation)
            mediaClip_x.addAnimation(alphaAnimation)
            mediaClip.addAnimation(alphaAnimation)

        }

        // This must come after the shift above because it reads mediaClip3's start; it moves
        // mediaClip3 by the full width over a range that ends 1 ms before this clip's own start.
        animation2=moveByProgress(mediaClip3,width.toFloat(),0f)
        animation2.setTimeRange(mediaClip3.startTime, TimelineMath.durationBefore(videoList, video_index) - 1)
        mediaClip3.addAnimation(animation2)

        // Slot 16 is limited to this clip's span and receives the other two green lines plus the
        // layers from createSpriteLayers.
        backGroundfilter = allFilters[16] as GPUImageFactory
        backGroundfilter.setTimeRange(TimelineMath.durationBefore(videoList, video_index), TimelineMath.durationUntil(videoList, video_index))

        backGroundfilter.addLayer(mediaClip_green_line_bottom)
        backGroundfilter.addLayer(mediaClip_green_line_top_2)


        backGroundfilter.addLayers(createSpriteLayers(videoList, video_index, 1000, true, true, true))

    }

}
