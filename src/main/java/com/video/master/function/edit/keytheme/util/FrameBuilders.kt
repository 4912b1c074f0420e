/*
 * Builds GpuLayer lists that place numbered image frames from a theme's folder on the movie
 * timeline, plus one builder for a single image. Each builder resolves the folder through
 * KeyThemeManager, forms the frame path and reads its bounds through BitmapLoader. It may decode
 * the bitmap into BitmapCacheManager, then sizes the layer from the image aspect ratio and the
 * target size, and writes the timing. The sequence builders repeat one frame cycle from start to
 * end, so each layer gets many spans. The span builders lay frames end to end from start, one span
 * each, and can set a shared loop duration.
 */
package com.video.master.function.edit.keytheme.util

import android.text.TextUtils
import com.video.master.function.edit.BitmapCacheManager
import com.video.master.function.edit.keytheme.resource.KeyThemeManager
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.scale.GPUImageScaleType
import java.io.File
import kotlin.math.abs

class FrameBuilders {

    companion object {
        /**
         * Animation frames in the theme folder, repeated until [end]
         *
         * @param themeId Animation theme id
         * @param width Final image width
         * @param height Final image height
         * @param path Animation resource name prefix
         * @param index First frame index
         * @param count Animation image total count
         * @param fps How many durations each frame lasts
         * @param start Relative to total movie
         * @param end Relative to total movie
         */
        @JvmStatic
        fun buildSequence(
            themeId: Int, width: Int, height: Int, path: String,
            index: Int, count: Int, fps: Int, scaleType: GPUImageScaleType,
            start: Long, end: Long, isVideo: Boolean = false
        ): List<GpuLayer> {
            val ret: MutableList<GpuLayer> = ArrayList()
            val folder = KeyThemeManager.getInstance().getThemeFolder(themeId)
            if (TextUtils.isEmpty(folder)) {
                // An empty folder name returns a new empty list before any file checks run.
                return ArrayList()
            }
            val file = File(folder)
            // duration is one full cycle: count frames of fps units each, so fps 10 and count 4
            // give 40. With a positive count, fps must not be 0, because the cycle count below
            // divides by duration.
            val duration = fps * count
            if (!file.exists() || !file.isDirectory) return ret

            for (i in index until index + count) {
                val layer = GpuLayer()
                val imagePath: String
                // Names are zero-padded below 10: with path a, i 3 gives a03.png and i 12 gives
                // a12.png.
                if (i < 10) {
                    imagePath = "${folder}${File.separator}${path}0${i}.png"
                } else {
                    imagePath = "${folder}${File.separator}${path}${i}.png"
                }
                val options = BitmapLoader.readSizeScaled(imagePath)
                // Frames whose bounds read as zero are skipped. Later frames still take their slot
                // from i - index, so a skipped frame leaves a gap in every cycle.
                if (options.outWidth == 0 || options.outHeight == 0) {
                    continue
                }
                // A bitmap is decoded and cached only when three things hold: trimTo returns
                // false, the path is not cached yet and isVideo is false. A null decode throws at
                // the !! operator.
                if (!BitmapCacheManager.getInstance().trimTo((options.outWidth * options.outHeight * 4).toLong())) {
                    if (BitmapCacheManager.getInstance().get(imagePath) == null && !isVideo) {
                        BitmapCacheManager.getInstance().put(imagePath, BitmapLoader.loadScaled(imagePath)!!)
                    }
                }
                // lw starts from the target height and lh from the target width, and they are
                // stored into layer.width and layer.height. Both ratios are height over width, for
                // the target and for the image.
                var lw = height.toFloat()
                var lh = width.toFloat()
                val scaleView = lw / lh
                val bitmapScaleView = options.outHeight.toFloat() / options.outWidth.toFloat()
                when (scaleType) {
                    // FULL grows one side so the image aspect covers the target. A 720x1280 target
                    // (1.78) with a square image (1.0) gives lh = 720 / 1.0 * 1.78 = 1280, so both
                    // stored sides are 1280.
                    GPUImageScaleType.FULL -> {
                        if (scaleView > bitmapScaleView) lh =
                            lh / bitmapScaleView * scaleView
                        else lw = lw * bitmapScaleView / scaleView
                    }
                    // FIT shrinks one side so the image aspect fits inside. The same target and
                    // image give lw = 1280 * 1.0 / 1.78 = 720, so both stored sides are 720. Other
                    // scale types keep the unscaled pair.
                    GPUImageScaleType.FIT -> {
                        if (scaleView > bitmapScaleView) lw =
                            lw * bitmapScaleView / scaleView
                        else lh = lh / bitmapScaleView * scaleView
                    }
                    else -> {
                    }
                }
                layer.height = lh
                layer.width = lw
                layer.offsetX = 0f
                layer.offsetY = 0f
                layer.scale = 1f
                layer.path = imagePath
                layer.imageWidth = options.outWidth
                layer.imageHeight = options.outHeight
                ret.add(layer)

                // This is the number of cycles that covers start to end, plus one. Start 0, end
                // 100, fps 10 and count 4 give 100 / 40 + 1 = 3. If end is at or after start, it
                // is at least 1.
                val loop = ((end - start) / duration).toInt() + 1
                val starts = LongArray(loop) { 0 }
                var j = 0

                val ends = LongArray(loop) { 0 }
                do {
                    // Frame offset k = i - index in cycle j spans start + 40j + 10k to that plus
                    // fps - 1, and the end is clipped to end. For k 1 this gives 10..19, 50..59
                    // and 90..99. For k 2, the third cycle would start at 100, which is not below
                    // end, so that slot stays 0..0.
                    val spanStart = start + duration * j + (i - index) * fps
                    val spanEnd = spanStart + fps - 1
                    if (spanStart < end && j < loop) {
                        starts[j] = spanStart
                        if (spanEnd <= end) ends[j] = spanEnd
                        else ends[j] = end
                    }
                    j++
                } while (j != loop)
                // Each layer carries parallel arrays with one entry per cycle, and each end is one
                // unit before the next frame's start.
                layer.startTimes = starts
                layer.endTimes = ends
            }
            return ret
        }

        /**
         * Split animation frames, each frame lasting [fps] one after another from [start]
         */
        @JvmStatic
        fun buildSpans(
            themeId: Int, width: Int, height: Int, path: String,
            index: Int = 0, count: Int, fps: Int, scaleType: GPUImageScaleType,
            start: Long, loop: Boolean, isVideo: Boolean = false
        ): List<GpuLayer> {
            val ret: MutableList<GpuLayer> = ArrayList()
            val folder = KeyThemeManager.getInstance().getThemeFolder(themeId)
            if (TextUtils.isEmpty(folder)) return ret
            val file = File(folder)
            if (!file.exists() || !file.isDirectory) return ret

            // porc is the step, 1 for a positive count and -1 for a negative one. A count of 0
            // throws ArithmeticException here. Index 5 with count -3 visits frames 5, 4 and 3.
            val porc = count / abs(count)
            var startTime = start
            var duration = 0L
            run {
                var i = index
                // Multiplying both sides by porc lets one comparison stop short of index + count
                // in either direction.
                while (i * porc < (index + count) * porc) {
                    val layer = GpuLayer()
                    val imagePath: String
                    if (i < 10) {
                        imagePath = "${folder}${File.separator}${path}0${i}.png"
                    } else {
                        imagePath = "${folder}${File.separator}${path}${i}.png"
                    }
                    // Bounds are read without density scaling, and frames with zero bounds are
                    // still added.
                    val options = BitmapLoader.readSize(imagePath)
                    val bitmapSize = options.outWidth * options.outHeight * 4
                    if (!BitmapCacheManager.getInstance().trimTo(bitmapSize.toLong())) {
                        if (BitmapCacheManager.getInstance().get(imagePath) == null && !isVideo) {
                            val trimBitmap = BitmapLoader.loadUnscaled(imagePath)
                            // A null decode drops the frame without advancing startTime, so each
                            // later frame moves earlier by fps.
                            if (trimBitmap == null) {
                                i += porc
                                continue
                            }
                            BitmapCacheManager.getInstance().put(imagePath, trimBitmap)
                        }
                    }

                    val starts = LongArray(1) { 0 }
                    val ends = LongArray(1) { 0 }
                    // Kept frames sit end to end, with startTime growing by fps each time. Start
                    // 100 and fps 5 give 100..105, then 105..110, and so on.
                    layer.startTime = startTime
                    startTime += fps.toLong()
                    layer.endTime = startTime
                    starts[0] = layer.startTime
                    // The inclusive end drops to endTime - 1 unless i equals count - 1. That is
                    // the last frame only when index is 0 and count is positive.
                    if (i == count - 1)
                        ends[0] = layer.endTime
                    else
                        ends[0] = layer.endTime - 1
                    layer.startTimes = starts
                    layer.endTimes = ends

                    var lw = height.toFloat()
                    var lh = width.toFloat()
                    val scaleView = lw / lh
                    val bitmapScaleView = options.outHeight.toFloat() / options.outWidth.toFloat()
                    when (scaleType) {
                        GPUImageScaleType.FULL -> {
                            if (scaleView > bitmapScaleView) lh =
                                lh / bitmapScaleView * scaleView
                            else lw = lw * bitmapScaleView / scaleView
                        }
                        GPUImageScaleType.FIT -> {
                            if (scaleView > bitmapScaleView) lw =
                                lw * bitmapScaleView / scaleView
                            else lh = lh / bitmapScaleView * scaleView
                        }
                        else -> {
                        }
                    }
                    layer.imageWidth = options.outWidth
                    layer.imageHeight = options.outHeight
                    layer.height = lh
                    layer.width = lw
                    layer.offsetX = 0f
                    layer.offsetY = 0f
                    layer.scale = 1f
                    layer.path = imagePath
                    ret.add(layer)
                    layer.loop = loop
                    // duration adds fps per kept frame, so four frames of 5 give 20. When loop is
                    // set, every returned layer gets that total as loopDuration.
                    duration += layer.endTime - layer.startTime
                    i += porc
                }
            }

            if (loop) {
                for (layer in ret) {
                    layer.loopDuration = duration
                }
            }
            return ret
        }

        /**
         * Same as [buildSequence], but frame names are not zero-padded
         */
        @JvmStatic
        fun buildSequenceBounded(
            themeId: Int, width: Int, height: Int, path: String,
            index: Int, count: Int, fps: Int, scaleType: GPUImageScaleType,
            start: Long, end: Long, isVideo: Boolean = false
        ): List<GpuLayer> {
            val ret: MutableList<GpuLayer> = ArrayList()
            val folder = KeyThemeManager.getInstance().getThemeFolder(themeId)
            if (TextUtils.isEmpty(folder)) {
                return ArrayList()
            }
            val file = File(folder)
            val duration = fps * count
            if (!file.exists() || !file.isDirectory) return ret

            for (i in index until index + count) {
                val layer = GpuLayer()
                val imagePath: String
                // Here i 3 with path a gives a3.png, not a03.png.
                imagePath = "${folder}${File.separator}${path}${i}.png"
                val options = BitmapLoader.readSizeScaled(imagePath)
                if (options.outWidth == 0 || options.outHeight == 0) {
                    continue
                }
                if (!BitmapCacheManager.getInstance().trimTo((options.outWidth * options.outHeight * 4).toLong())) {
                    if (BitmapCacheManager.getInstance().get(imagePath) == null && !isVideo) {
                        BitmapCacheManager.getInstance().put(imagePath, BitmapLoader.loadScaled(imagePath)!!)
                    }
                }
                var lw = height.toFloat()
                var lh = width.toFloat()
                val scaleView = lw / lh
                val bitmapScaleView = options.outHeight.toFloat() / options.outWidth.toFloat()
                when (scaleType) {
                    GPUImageScaleType.FULL -> {
                        if (scaleView > bitmapScaleView) lh =
                            lh / bitmapScaleView * scaleView
                        else lw = lw * bitmapScaleView / scaleView
                    }
                    GPUImageScaleType.FIT -> {
                        if (scaleView > bitmapScaleView) lw =
                            lw * bitmapScaleView / scaleView
                        else lh = lh / bitmapScaleView * scaleView
                    }
                    else -> {

                    }
                }
                layer.imageWidth = options.outWidth
                layer.imageHeight = options.outHeight
                layer.height = lh
                layer.width = lw
                layer.offsetX = 0f
                layer.offsetY = 0f
                layer.scale = 1f
                layer.path = imagePath
                ret.add(layer)

                // The cycle count works as in buildSequence: each slot is filled only when its
                // span starts before end, otherwise it stays 0..0.
                val loop = ((end - start) / duration).toInt() + 1
                val starts = LongArray(loop) { 0 }
                val ends = LongArray(loop) { 0 }
                var j = 0
                do {
                    val spanStart = start + duration * j + (i - index) * fps
                    val spanEnd = spanStart + fps - 1
                    if (spanStart < end) {
                        starts[j] = spanStart
                        if (spanEnd <= end) ends[j] = spanEnd
                        else ends[j] = end
                    }
                    j++
                } while (j != loop)
                layer.startTimes = starts
                layer.endTimes = ends
            }
            return ret
        }

        /**
         * Same as [buildSpans], but frame names are not zero-padded
         */
        @JvmStatic
        fun buildSpansBounded(
            themeId: Int, width: Int, height: Int, path: String,
            index: Int, count: Int, fps: Int, scaleType: GPUImageScaleType,
            start: Long, loop: Boolean, isVideo: Boolean = false
        ): List<GpuLayer> {
            val ret: MutableList<GpuLayer> = ArrayList()
            val folder = KeyThemeManager.getInstance().getThemeFolder(themeId)
            if (TextUtils.isEmpty(folder)) return ret
            val file = File(folder)
            if (!file.exists() || !file.isDirectory) return ret

            val porc = count / abs(count)
            var startTime = start
            var duration = 0L
            run {
                var i = index
                // The same porc stepping visits frames from index toward index + count, in either
                // direction.
                while (i * porc < (index + count) * porc) {
                    val layer = GpuLayer()
                    val imagePath = "${folder}${File.separator}${path}${i}.png"
                    val options = BitmapLoader.readSize(imagePath)
                    val bitmapSize = options.outWidth * options.outHeight * 4
                    if (!BitmapCacheManager.getInstance().trimTo(bitmapSize.toLong())) {
                        if (BitmapCacheManager.getInstance().get(imagePath) == null && !isVideo) {
                            val trimBitmap = BitmapLoader.loadUnscaled(imagePath)
                            if (trimBitmap == null) {
                                i += porc
                                continue
                            }
                            BitmapCacheManager.getInstance().put(imagePath, trimBitmap)
                        }
                    }

                    val starts = LongArray(1) { 0 }
                    val ends = LongArray(1) { 0 }
                    layer.startTime = startTime
                    startTime += fps.toLong()
                    layer.endTime = startTime
                    starts[0] = layer.startTime
                    // Inclusive end one before endTime, except for the last frame.
                    if (i == index + count - porc)
                        ends[0] = layer.endTime
                    else
                        ends[0] = layer.endTime - 1
                    layer.startTimes = starts
                    layer.endTimes = ends

                    var lw = height.toFloat()
                    var lh = width.toFloat()
                    val scaleView = lw / lh
                    val bitmapScaleView = options.outHeight.toFloat() / options.outWidth.toFloat()
                    when (scaleType) {
                        GPUImageScaleType.FULL -> {
                            if (scaleView > bitmapScaleView) lh =
                                lh / bitmapScaleView * scaleView
                            else lw = lw * bitmapScaleView / scaleView
                        }
                        GPUImageScaleType.FIT -> {
                            if (scaleView > bitmapScaleView) lw =
                                lw * bitmapScaleView / scaleView
                            else lh = lh / bitmapScaleView * scaleView
                        }
                        else -> {

                        }
                    }
                    layer.imageWidth = options.outWidth
                    layer.imageHeight = options.outHeight
                    layer.height = lh
                    layer.width = lw
                    layer.offsetX = 0f
                    layer.offsetY = 0f
                    layer.scale = 1f
                    layer.path = imagePath
                    ret.add(layer)
                    layer.loop = loop
                    // The sum ends as fps times the number of kept frames, and with loop set it
                    // becomes every layer's loopDuration.
                    duration += layer.endTime - layer.startTime
                    i += porc
                }
            }

            if (loop) {
                for (layer in ret) {
                    layer.loopDuration = duration
                }
            }
            return ret
        }

        /**
         * A single layer for the image [name] in the theme folder, shown from [start] to [end]
         */
        @JvmStatic
        fun buildSingle(
            themeId: Int, width: Int, height: Int,
            name: String, scaleType: GPUImageScaleType,
            start: Long, end: Long, isVideo: Boolean
        ): GpuLayer {
            // No empty-name check runs here. A folder that is missing or not a directory returns a
            // blank GpuLayer with no path, size or times.
            val folder = KeyThemeManager.getInstance().getThemeFolder(themeId)
            val imagePath: String
            val file = File(folder)

            val layer = GpuLayer()
            if (!file.exists() || !file.isDirectory) return layer
            imagePath = "${folder}${File.separator}${name}"
            val options = BitmapLoader.readSizeScaled(imagePath)
            // Bounds come from the scaled reader, matching the loadScaled decode that is cached
            // below.
            val bitmapSize = options.outWidth * options.outHeight * 4
            if (!BitmapCacheManager.getInstance().trimTo(bitmapSize.toLong())) {
                if (BitmapCacheManager.getInstance().get(imagePath) == null && !isVideo) {
                    // A null decode also returns the blank layer, with nothing set.
                    val trimBitmap = BitmapLoader.loadScaled(imagePath) ?: return layer
                    BitmapCacheManager.getInstance().put(imagePath, trimBitmap)
                }
            }

            var lw = height.toFloat()
            var lh = width.toFloat()
            val scaleView = lw / lh
            val bitmapScaleView = options.outHeight.toFloat() / options.outWidth.toFloat()
            when (scaleType) {
                GPUImageScaleType.FULL -> {
                    if (scaleView > bitmapScaleView) lh =
                        lh / bitmapScaleView * scaleView
                    else lw = lw * bitmapScaleView / scaleView
                }
                GPUImageScaleType.FIT -> {
                    if (scaleView > bitmapScaleView) lw =
                        lw * bitmapScaleView / scaleView
                    else lh = lh / bitmapScaleView * scaleView
                }
                // NONE takes the image's own bounds: outWidth goes through lh into layer.height,
                // and outHeight goes through lw into layer.width.
                GPUImageScaleType.NONE -> {
                    lh = options.outWidth.toFloat()
                    lw = options.outHeight.toFloat()
                }
            }
            layer.imageWidth = options.outWidth
            layer.imageHeight = options.outHeight
            layer.height = lh
            layer.width = lw
            layer.offsetX = 0f
            layer.offsetY = 0f
            layer.scale = 1f
            layer.path = imagePath

            // A single layer is timed only by startTime and endTime, and no startTimes or endTimes
            // arrays are filled.
            layer.startTime = start
            layer.endTime = end
            return layer
        }

    }
}
