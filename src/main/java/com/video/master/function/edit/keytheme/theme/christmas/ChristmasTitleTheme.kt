/*
 * Builds the Christmas title sequence as a fixed list of timed GPU layers: a radial blur that
 * clears over the first 2000 ms, a title bar image sequence, the rendered start text and two
 * zooming foreground frames. All timings are absolute milliseconds from the start of the sequence,
 * and no layer here runs past 3600 ms. defaultEffects rebuilds the list and remembers the text
 * layer. newFilterHolder can then pair that layer with a freshly rendered one; if it is called
 * before defaultEffects, its first list is null.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import android.graphics.Color
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import com.video.master.function.edit.keytheme.util.TextBitmapRenderer
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.RadialBlurFilter
import com.video.master.gpuimage.filter.TimedFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.gpuimage.filter.animation.ValueAnimatedFilter
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * 标题组件.
 */
internal class ChristmasTitleTheme(themeId: Int, themeModel: ThemeModel) : ThemeFilterGroup(themeId, themeModel) {

    /**
     * Reused across builds; its contents are what defaultEffects returns.
     */
    private val nodes = ArrayList<ImageFilter>()

    /**
     * Set by defaultEffects to the text layer it has just added.
     */
    private var textNode: ImageFilter? = null

    override fun defaultEffects(): List<ImageFilter> {
        // List order: blur pair, title bar, text, then the foreground frames.
        nodes.clear()
        nodes.addAll(createFilterTimeline())
        // The title bar sits between the blur pair and the text in list order.
        nodes.add(createTitleBarFilter())

        val textGpuImage = createTextLayerFilter()
        textNode = textGpuImage
        nodes.add(textGpuImage)

        nodes.add(createFrontFrameFilter())
        return nodes
    }

    override fun newFilterHolder(): FilterHolder {
        // Holds the text layer from the last build, or null if none has been built yet. The second
        // list always gets a newly rendered layer from the current startText and sizes.
        val list = textNode?.let { listOf(it) }
        return FilterHolder(list, listOf(createTextLayerFilter()))
    }

    private fun createFilterTimeline(): List<ImageFilter> {
        val blur = RadialBlurFilter()
        val progress = 0L to 2000L
        val radiusAnimRange = 100.0f to 0.0f
        // The blur is limited to 0–2000 ms, the same window as its animator.
        blur.setTimeRange(progress.first, progress.second)
        // FloatRangeAnimator maps progress onto intensity, from 100 at the start down to 0 at 2000
        // ms.
        val radiusAnimator = FloatRangeAnimator(radiusAnimRange, blur)
        radiusAnimator.run {
            duration = progress.second - progress.first
            startTime = progress.first
            endTime = progress.second
            fillEnabled = true
        }
        // Both the blur and its TimedFilter wrapper are returned, so each ends up in nodes.
        return listOf(blur, TimedFilter(radiusAnimator))
    }

    private fun createTitleBarFilter(): ImageFilter {
        val gpuImage = GPUImageFactory()

        // The image sequence plays over 0–666 ms; dismiss is the 2500–3000 ms window in which the
        // first frame fades.
        val progress = 0L to 666L
        val dismiss = 2500L to 3000L

        val duration = progress.second - progress.first
        val fps = 15
        // 666 / 15 in Long arithmetic gives 44 ms per frame, so the 15 frames span 660 ms from
        // time 0.
        val frameDuration = duration / fps
        val glImages = generateGifGlImageView("title_bar_", fps, frameDuration.toInt(), GPUImageScaleType.FIT, progress.first, false)
        // Only the first frame is extended: its end and its first end-frame move to 3000 ms, so it
        // stays up after the sequence and fades over 2500–3000. If the sequence is empty, nothing
        // is extended.
        glImages.firstOrNull()?.apply {
            endTime = dismiss.second
            endFrames[0] = dismiss.second
            // A zero-length animation at time 0 that holds alpha at 1 ahead of the fade.
            val holdOpaque = AlphaAnimation2().apply {
                fromAlpha = 1.0f
                toAlpha = 1.0f
                this.duration = 0
                startTime = 0
                endTime = 0
                fillEnabled = true
            }
            val fadeOut = AlphaAnimation2().apply {
                fromAlpha = 1.0f
                toAlpha = 0.0f
                this.duration = dismiss.second - dismiss.first
                startTime = dismiss.first
                endTime = dismiss.second
            }
            // holdOpaque is added before fadeOut.
            addAnimation(holdOpaque)
            addAnimation(fadeOut)
        }

        gpuImage.setItems(glImages)
        return gpuImage
    }

    private fun createTextLayerFilter(): ImageFilter {

        // The text enters during 333–666 ms and leaves during 2500–3000 ms.
        val start = 333L to 666L
        val dismiss = 2500L to 3000L

        // The bitmap is sized from two thirds of height2 and two thirds of width2, drawn in white
        // with the AlexBrush-Regular font.
        val textBitmap = TextBitmapRenderer.render(
                startText,
                (height2 * (2 / 3f)).toInt(),
                (width2 * (2 / 3f)).toInt(),
                50,
                25,
                Color.WHITE,
                Color.WHITE,
                "AlexBrush-Regular.ttf",
                null)

        // Starts 0.25 × width2 away on Y, which is 480 for a width2 of 1920, and settles at 0 with
        // an overshoot.
        val translateA = TranslateAnimation2().apply {
            fromY = 0.25f * width2
            toY = 0.0f
            fillEnabled =true
            startTime = start.first
            endTime = start.second
            interpolator = OvershootInterpolator()
            duration = endTime - startTime
        }
        // Mirror of translateA: it moves back out to the same offset over 2500–3000 ms, easing in
        // and out.
        val translateB = TranslateAnimation2().apply {
            fromY = 0.0f
            toY = 0.25f * width2
            fillEnabled = true
            startTime = dismiss.first
            endTime = dismiss.second
            duration = endTime - startTime
            interpolator = AccelerateDecelerateInterpolator()
        }

        val alphaOut = AlphaAnimation2().apply {
            fromAlpha = 1.0f
            toAlpha = 0.0f
            startTime = dismiss.first
            // The fade ends at 2700 ms, 300 ms before the layer and its exit move end.
            endTime = dismiss.second - 300
            duration = endTime - startTime
        }
        // Holds alpha at 1 from 333 ms until alphaOut's end at 2700 ms, and fillBefore covers the
        // time before its start.
        val alphaIn = AlphaAnimation2().apply {
            fromAlpha = 1.0f
            toAlpha = 1.0f
            fillBefore = true
            startTime = start.first
            endTime = alphaOut.endTime
        }

        // The layer lives from 333 to 3000 ms and is sized with height2 as its width and width2 as
        // its height.
        val textGlImage = GpuLayer().apply {
            startTime = start.first
            endTime = dismiss.second
            bitmap = textBitmap
            name = "textGpuImage"
            alpha = 1.0f
            width = height2.toFloat()
            height = width2.toFloat()
            val animationSet = AnimationSet2().apply {
                add(translateA)
                add(translateB)
                add(alphaOut)
                add(alphaIn)
            }
            animation = animationSet
        }
        val animatedMatrix = AnimatedMatrixFilter().apply {
            addFilter(textGlImage)
            // The first two bounds span the full range; the other two keep only the band from 0.35
            // to 0.65.
            cropRect = CropRect(0f, 1f, 0.35f, 0.65f)
        }
        // Matches the layer's 333–3000 ms lifetime.
        animatedMatrix.setTimeRange(start.first, dismiss.second)

        return animatedMatrix
    }

    private fun createFrontFrameFilter(): ImageFilter {
        val groupFilter = GPUImageFactory()
        // Frame one is added before frame two, and either is skipped when its bitmap is missing.
        addFrontFrameOne(groupFilter)
        addFrontFrameTwo(groupFilter)
        return groupFilter
    }

    private fun addFrontFrameOne(groupFilter: GPUImageFactory) {
        // Lifetime 0–3400 ms. Scale goes from 1.2 to 1.05 decelerating until 1500 ms, from 1.0 to
        // 1.15 accelerating until 2800 ms, then from 1.0 to 2.0 until 3400 ms. Alpha fades in over
        // the first second and out over the last 400 ms.
        val progress = 0L to 3400L
        val inAnimProgress = 0L to 1500L
        val inScaleRange = 1.2f to 1.05f
        val animToMidProgress = 1500L to 2800L
        val fromMidScaleRange = 1.0f to 1.15f
        val toBottomProgress = 2800L to 3400L
        val toBottomScaleRange = 1.0f to 2.0f
        val fadeInProgress = 0L to 1000L
        val fadeOutProgress = 3000L to 3400L
        // fillEnabled is set on every stage here, but unlike frame two, no stage sets fillAfter.
        val scaleAnim1 = ScaleAnimation2().apply {
            fromX = inScaleRange.first
            fromY = inScaleRange.first
            toX = inScaleRange.second
            toY = inScaleRange.second
            duration = inAnimProgress.second - inAnimProgress.first
            startTime = inAnimProgress.first
            endTime = inAnimProgress.second
            interpolator = DecelerateInterpolator(2f)
            fillEnabled = true
        }
        val scaleAnim2 = ScaleAnimation2().apply {
            fromX = fromMidScaleRange.first
            fromY = fromMidScaleRange.first
            toX = fromMidScaleRange.second
            toY = fromMidScaleRange.second
            duration = animToMidProgress.second - animToMidProgress.first
            startTime = animToMidProgress.first
            endTime = animToMidProgress.second
            interpolator = AccelerateInterpolator(2f)
            fillEnabled = true
        }
        val scaleAnim3 = ScaleAnimation2().apply {
            fromX = toBottomScaleRange.first
            fromY = toBottomScaleRange.first
            toX = toBottomScaleRange.second
            toY = toBottomScaleRange.second
            duration = toBottomProgress.second - toBottomProgress.first
            startTime = toBottomProgress.first
            endTime = toBottomProgress.second
            interpolator = AccelerateInterpolator(0.8f)
            fillEnabled = true
        }
        val alphaInAnim = AlphaAnimation2().apply {
            fromAlpha = 0.0f
            toAlpha = 1.0f
            duration = fadeInProgress.second - fadeInProgress.first
            startTime = fadeInProgress.first
            endTime = fadeInProgress.second
            fillEnabled = true
        }
        val alphaOutAnim = AlphaAnimation2().apply {
            fromAlpha = 1.0f
            toAlpha = 0.0f
            duration = fadeOutProgress.second - fadeOutProgress.first
            startTime = fadeOutProgress.first
            endTime = fadeOutProgress.second
            fillEnabled = true
        }

        // The lifetime is set before sizing, and the image is only added if the bitmap check below
        // passes.
        val glImage = createSingleGlImage("fornt_01.png").apply {
            startTime = progress.first
            endTime = progress.second

            // Width is forced to height2 and height follows the bitmap's aspect, so a 400×300
            // bitmap with height2 1080 gives 1080 by 810. With no bitmap, the return leaves
            // addFrontFrameOne before anything is added to the group.
            bitmap?.run {
                val aspectRatio = height.toFloat() / width.toFloat()
                this@apply.width = height2.toFloat()
                this@apply.height = this@apply.width * aspectRatio
            } ?: return

            val animationSet = AnimationSet2().apply {
                add(scaleAnim1)
                add(scaleAnim2)
                add(scaleAnim3)
                add(alphaInAnim)
                add(alphaOutAnim)
            }
            animation = animationSet
        }

        groupFilter.addFilter(glImage)
    }

    private fun addFrontFrameTwo(groupFilter: GPUImageFactory) {

        // Same shape as frame one but longer, 0–3600 ms. Scale goes from 1.2 to 1.05, back up to
        // 1.2 by 3000 ms, then to 2.4 by 3600 ms, each stage starting where the last one ended.
        // The fade out runs from 3200 to 3600 ms.
        val progress = 0L to 3600L
        val inAnimProgress = 0L to 1500L
        val inScaleRange = 1.2f to 1.05f
        val fromCenterProgress = 1500L to 3000L
        val toCenterScaleRange = 1.05f to 1.2f

        val fromCenterToBottomProgress = 3000L to 3600L
        val fromCenterToBottomScaleRange = 1.2f to 2.4f

        val fadeInProgress = 0L to 1000L
        val fadeOutProgress = 3200L to 3600L
        // Every scale stage of this frame sets fillAfter as well as fillEnabled.
        val scaleAnim1 = ScaleAnimation2().apply {
            fromX = inScaleRange.first
            fromY = inScaleRange.first
            toX = inScaleRange.second
            toY = inScaleRange.second
            duration = inAnimProgress.second - inAnimProgress.first
            startTime = inAnimProgress.first
            endTime = inAnimProgress.second
            interpolator = DecelerateInterpolator(2f)
            fillEnabled = true
            fillAfter = true
        }
        val scaleAnim2 = ScaleAnimation2().apply {
            fromX = toCenterScaleRange.first
            fromY = toCenterScaleRange.first
            toX = toCenterScaleRange.second
            toY = toCenterScaleRange.second
            duration = fromCenterProgress.second - fromCenterProgress.first
            startTime = fromCenterProgress.first
            endTime = fromCenterProgress.second
            interpolator = AccelerateInterpolator(2f)
            fillEnabled = true
            fillAfter = true
        }
        val scaleAnim3 = ScaleAnimation2().apply {
            fromX = fromCenterToBottomScaleRange.first
            fromY = fromCenterToBottomScaleRange.first
            toX = fromCenterToBottomScaleRange.second
            toY = fromCenterToBottomScaleRange.second
            duration = fromCenterToBottomProgress.second - fromCenterToBottomProgress.first
            startTime = fromCenterToBottomProgress.first
            endTime = fromCenterToBottomProgress.second
            interpolator = AccelerateInterpolator(0.8f)
            fillEnabled = true
            fillAfter = true
        }
        val alphaInAnim = AlphaAnimation2().apply {
            fromAlpha = 0.0f
            toAlpha = 1.0f
            duration = fadeInProgress.second - fadeInProgress.first
            startTime = fadeInProgress.first
            endTime = fadeInProgress.second
            fillEnabled = true
        }
        val alphaOutAnim = AlphaAnimation2().apply {
            fromAlpha = 1.0f
            toAlpha = 0.0f
            duration = fadeOutProgress.second - fadeOutProgress.first
            startTime = fadeOutProgress.first
            endTime = fadeOutProgress.second
            fillEnabled = true
        }

        val glImage = createSingleGlImage("fornt_02.png").apply {
            startTime = progress.first
            endTime = progress.second
            // Same sizing as frame one; with no bitmap, the return leaves this frame out of the
            // group.
            bitmap?.run {
                val aspectRatio = height.toFloat() / width.toFloat()
                this@apply.width = height2.toFloat()
                this@apply.height = this@apply.width * aspectRatio
            } ?: return

            val animationSet = AnimationSet2().apply {
                add(scaleAnim1)
                add(scaleAnim2)
                add(scaleAnim3)
                add(alphaInAnim)
                add(alphaOutAnim)
            }
            animation = animationSet
        }

        groupFilter.addFilter(glImage)
    }

    /**
     * Drives the blur intensity linearly from range.first to range.second.
     */
    private class FloatRangeAnimator(
            private val range: Pair<Float, Float>,
            filter: RadialBlurFilter
    ) : ValueAnimatedFilter<RadialBlurFilter>(filter) {

        /**
         * A value of 0 gives range.first and 1 gives range.second; with the range 100 to 0, a
         * value of 0.25 gives 75.
         */
        override fun applyValue(value: Float, filter: RadialBlurFilter) {
            val x = value * (range.second - range.first) + range.first
            filter.intensity = x
        }
    }
}
