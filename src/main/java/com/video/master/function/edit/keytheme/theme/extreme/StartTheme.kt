/*
 * Opens a theme in three parts. The start text is drawn as a bitmap, shown from 0 to 1480 ms, and
 * flickers out and in twice near its end. Two numbered line sequences are pushed to opposite sides
 * of the text, and a black layer fades out over the first 500 ms. defaultEffects rebuilds the
 * shared baseLayers list and returns text, lines and background. newFilterHolder hands over that
 * same baseLayers list with freshly built text and lines, so it reflects the last defaultEffects
 * call.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import android.graphics.Color
import com.video.master.function.edit.keytheme.util.FrameBuilders
import com.video.master.function.edit.keytheme.util.TextBitmapRenderer
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.FilterChainGroup
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationFilter
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.scale.GPUImageScaleType

class StartTheme(themeId: Int, model: ThemeModel) :
    ThemeFilterGroup(themeId, model) {
    /**
     * The same list object is cleared and returned on every defaultEffects call. A list a caller
     * holds from an earlier call changes with it.
     */
    private val layers: MutableList<ImageFilter> = mutableListOf()
    private var baseLayers = mutableListOf<ImageFilter>()

    /**
     * baseLayers goes in by reference. It is empty until defaultEffects has run, and the
     * background layer is never part of it.
     */
    override fun newFilterHolder(): ThemeFilterGroup.FilterHolder {
        return FilterHolder(
            baseLayers,
            listOf(createCenterPicture(), createStartLines())
        )
    }

    override fun defaultEffects(): List<ImageFilter> {
        // Both lists are cleared first, so repeated calls replace the layers and do not stack
        // duplicates.
        layers.clear()
        baseLayers.clear()
        baseLayers.add(createCenterPicture())
        baseLayers.add(createStartLines())
        layers.addAll(baseLayers)
        layers.add(createBackgroundLayer())
        return layers
    }

    /**
     * A black fill starts fully opaque and fades to transparent from 0 to 500 ms. The track is
     * limited to the same 0..500 window.
     */
    private fun createBackgroundLayer(): ImageFilter {
        val track = FilterTrack()
        val animation = AnimationFilter()
        animation.setColor(Color.BLACK)
        animation.setWidth(height2.toFloat())
        animation.setHeight(width2.toFloat())
        val alphaAnimation = AlphaAnimation2()
        alphaAnimation.setFromAlpha(1.0f)
        alphaAnimation.setToAlpha(0.0f)
        alphaAnimation.setBeginTime(0)
        alphaAnimation.setFinishTime(500)
        alphaAnimation.setFillAfter(true)
        track.setTimeRange(0, 500)
        animation.addAnimation(alphaAnimation)
        track.setLayer(animation)
        return track
    }

    /**
     * Builds two line sequences from the two frame name prefixes, which differ only in the fifth
     * argument, 0 versus 15. The first set is shifted by −ths from its own offset, and the second
     * is placed at +ths. The text's measured offset thus separates the two sets on opposite sides.
     */
    private fun createStartLines(): ImageFilter {
        val filter: AnimatedMatrixFilter = GPUImageFactory()
        val firstLines = FrameBuilders.buildSpansBounded(
            themeId,
            height2,
            width2,
            START_LINE_FIRST,
            0,
            10,
            33,
            GPUImageScaleType.FIT,
            500,
            false
        )
        val secondLines = FrameBuilders.buildSpansBounded(
            themeId,
            height2,
            width2,
            START_LINE_SECOND,
            15,
            10,
            33,
            GPUImageScaleType.FIT,
            500,
            false
        )

        val ths = TextBitmapRenderer.measureTextOffset(
            startText,
            height2, width2
        )

        for (layer in firstLines) {
            layer.setOffsetY(layer.getOffsetY() - ths)
        }
        for (layer in secondLines) {
            layer.setOffsetY(ths)
        }
        filter.setItems(firstLines)
        filter.setItems(secondLines)

        return filter
    }

    /**
     * Renders startText into a bitmap at two thirds of height2 and width2. The bitmap is shown
     * from 0 to 1480 ms, and centerAnimation holds alpha at 1 with fill‑after.
     */
    private fun createCenterPicture(): ImageFilter {
        val matrixFilter: FilterChainGroup = AnimatedMatrixFilter()
        val startTextBitmap = TextBitmapRenderer.renderTextBitmap(
            startText,
            (height2 * 0.6666667f).toInt(),
            (width2 * 0.6666667f).toInt()
        )
        startTextBitmap.height
        val picLayer = GpuLayer()
        picLayer.setWidth(height2.toFloat())
        picLayer.setHeight(width2.toFloat())
        picLayer.setStartTime(0)
        picLayer.setEndTime(1480)
        picLayer.setBitmap(startTextBitmap)
        picLayer.setAlpha(1.0f)
        val centerAnimation = AlphaAnimation2()
        centerAnimation.setFromAlpha(1.0f)
        centerAnimation.setToAlpha(1.0f)
        centerAnimation.setBeginTime(-2147483647L)
        centerAnimation.setFinishTime(-2147483647L)
        centerAnimation.setFillAfter(true)
        // The flicker in time order: out 1200–1270, in 1271–1340, out 1341–1410, in 1411–1480. The
        // last fade‑in finishes exactly when the layer ends at 1480.
        val outUpAnimation = AlphaAnimation2()
        outUpAnimation.setFromAlpha(1.0f)
        outUpAnimation.setToAlpha(0.0f)
        outUpAnimation.setBeginTime(1200)
        outUpAnimation.setFinishTime(1270)
        outUpAnimation.setFillAfter(false)
        val outDownAnimation = AlphaAnimation2()
        outDownAnimation.setFromAlpha(1.0f)
        outDownAnimation.setToAlpha(0.0f)
        outDownAnimation.setBeginTime(1341)
        outDownAnimation.setFinishTime(1410)
        outDownAnimation.setFillAfter(false)
        val inUpAnimation = AlphaAnimation2()
        inUpAnimation.setFromAlpha(0.0f)
        inUpAnimation.setToAlpha(1.0f)
        inUpAnimation.setBeginTime(1271)
        inUpAnimation.setFinishTime(1340)
        inUpAnimation.setFillAfter(false)
        val inDownAnimation = AlphaAnimation2()
        inDownAnimation.setFromAlpha(0.0f)
        inDownAnimation.setToAlpha(1.0f)
        inDownAnimation.setBeginTime(1411)
        inDownAnimation.setFinishTime(1480)
        inDownAnimation.setFillAfter(false)
        // The order in which the animations are added differs from their time order. Each one
        // carries its own begin and finish, and none of the windows overlap.
        val animation = AnimationSet2()
        animation.add(centerAnimation)
        animation.add(inUpAnimation)
        animation.add(inDownAnimation)
        animation.add(outUpAnimation)
        animation.add(outDownAnimation)
        picLayer.setAnimationSet(animation)
        matrixFilter.addLayer(picLayer)
        return matrixFilter
    }

    /**
     * Frame name prefixes passed to FrameBuilders for the first and second line sequences.
     */
    companion object {
        private const val START_LINE_FIRST = "start_line_first_000"
        private const val START_LINE_SECOND = "start_line_second_000"
    }
}
