/*
 * Builds the opening picture layers for the memories theme and returns them as three filters in
 * draw order. The first is a black layer that fades away over the first second. Next comes one
 * sprite factory holding halo noise, ornament frames and two corner images. Last is the rendered
 * title text. The ornaments, corners and title share the same timed alpha pattern, so they appear
 * and fade together within five seconds. Every layer takes its width from height2 and its height
 * from width2.
 */
package com.video.master.function.edit.keytheme.theme.memories

import android.graphics.Color
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.util.TextBitmapRenderer
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.FilterTrack
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationFilter
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.ScaleAnimation2
import com.video.master.gpuimage.scale.GPUImageScaleType

/**
 * MemoriesMainTheme: starting inner component containing background color,
 * halo noise, ornaments, corner decorations, and title text.
 */
class MemoriesMainTheme(themeId: Int, themeModel: ThemeModel) : ThemeFilterGroup(themeId, themeModel) {

    /**
     * The instance keeps this list and returns it, so each defaultEffects call clears and refills
     * the same object.
     */
    private val themeItems = ArrayList<ImageFilter>()

    /**
     * The black layer starts fully opaque and fades to transparent over 0 to 1000 ms. fillAfter
     * keeps it at zero alpha afterwards.
     */
    private fun createBackgroundLayer(): ImageFilter {
        val filterTrack = FilterTrack()
        filterTrack.addLayer(AnimationFilter().apply {
            alpha = 1f
            translateX = 0f
            translateY = 0f
            width = height2.toFloat()
            height = width2.toFloat()
            startTime = 0
            endTime = 1000
            scale = 1.0F
            backgroundColor = 0xFF000000.toInt()
            addAnimation(AlphaAnimation2().apply {
                fromAlpha = 1f;
                toAlpha = 0f;
                duration = 1000;
                fillAfter = true
            })
        })
        return filterTrack
    }

    /**
     * The alpha runs 0 → 0.54 over 0 to 1 s, 0.54 → 1 over 1 to 3 s, 1 → 0.54 over 3 to 4 s, then
     * to 0 by 5 s. The layer's endTime of 5000 matches the last step.
     */
    private fun createTitleLayer(): ImageFilter {
        val alpha1 = AlphaAnimation2().apply {
            fromAlpha = 0f; toAlpha = 0.54f; startTime = 0; endTime = 1000; fillAfter = true
        }
        val alpha2 = AlphaAnimation2().apply {
            fromAlpha = 0.54f;
            toAlpha = 1f;
            startTime = 1000;
            endTime = 3000;
            fillAfter = true
        }
        val alpha3 = AlphaAnimation2().apply {
            fromAlpha = 1f; toAlpha = 0.54f; startTime = 3000; endTime = 4000; fillAfter = true
        }
        val alpha4 = AlphaAnimation2().apply {
            fromAlpha = 0.54f; toAlpha = 0f; startTime = 4000; endTime = 5000; fillAfter = true
        }

        // The scale-up overlaps the last two alpha steps, so the title grows to 1.9 times its size
        // while it fades out.
        val scaleAnim = ScaleAnimation2().apply {
            fromX = 1.0f;
            fromY = 1.0f;
            toX = 1.9f;
            toY = 1.9f
            startTime = 3000;
            endTime = 5000
            fillAfter = true
        }

        val animationSet = AnimationSet2().apply {
            addAnimation(alpha1)
            addAnimation(alpha2)
            addAnimation(alpha3)
            addAnimation(alpha4)
            addAnimation(scaleAnim)
        }
        // The text is drawn at two thirds of the layer size; for example, height2 = 1080 gives a
        // 720-wide bitmap.
        val bitmap = TextBitmapRenderer.renderText(
            text = startText,
            width = (height2 * 0.6666667f).toInt(),
            height = (width2 * 0.6666667f).toInt(),
            textSizeDp = 50,
            outlineWidthDp = 25,
            textColor = Color.WHITE,
            outlineColor = Color.WHITE,
            fontPath = "Gabrielle.ttf",
            writeDir = null
        )
        val textLayer = GpuLayer().apply {
            width = height2.toFloat();
            height = width2.toFloat()
            startTime = 0
            endTime = 5000
            setBitmap(bitmap)
            alpha = 1f
            this.animationSet = animationSet
        }

        // The matrix filter is sized from the text layer it holds.
        return AnimatedMatrixFilter().apply {
            addLayer(textLayer)
            setSize(textLayer.layerWidth, textLayer.layerHeight)
        }
    }

    /**
     * Unlike the ornament and end-halo calls, these frames use NONE scaling and pass true as the
     * last argument.
     */
    private fun addHaloNoise(factory: GPUImageFactory) {
        val anim = generateGifGlImageView(
            "halo_noise_000",
            20,
            100,
            GPUImageScaleType.NONE,
            0,
            true
        )
        factory.setItems(anim)
    }

    /**
     * The images are resized by twice height2 / 1080. For example, height2 = 1080 doubles each
     * image.
     */
    private fun addCornerOrnaments(factory: GPUImageFactory) {
        val scale = height2 / 1080f

        val leftCorner = createSingleGlImage("start_bg_orna_left.png")
        leftCorner.width *= (scale * 2)
        leftCorner.height *= (scale * 2)
        leftCorner.alpha = 1f
        // The left corner gets a negative x and a positive y. The right corner gets the mirrored
        // signs, so the two sit at diagonally opposite edges with their outer edges at half the
        // layer extent.
        leftCorner.x = leftCorner.width / 2 - height2 / 2f
        leftCorner.y = width2 / 2f - leftCorner.height / 2f
        leftCorner.startTime = 0
        leftCorner.endTime = 4000

        val rightCorner = createSingleGlImage("start_bg_orna_right.png")
        rightCorner.width *= (scale * 2)
        rightCorner.height *= (scale * 2)
        rightCorner.alpha = 1f
        rightCorner.x = height2 / 2f - rightCorner.width / 2f
        rightCorner.y = -(width2 / 2f - rightCorner.height / 2f)
        rightCorner.startTime = 0
        rightCorner.endTime = 4000
        val alphaIn = AlphaAnimation2().apply {
            this.fromAlpha = 0f; this.toAlpha = 0.54f; this.startTime = 0; this.endTime = 1000; this.fillAfter = true
        }
        val alphaOut = AlphaAnimation2().apply {
            this.fromAlpha = 0.54f; this.toAlpha = 0f; this.startTime = 3000; this.endTime = 4000; this.fillAfter = true
        }
        // Both corners share one animation set instance: fade in to 0.54 by 1 s, hold, then fade
        // out from 3 to 4 s, matching their 4000 endTime. A change to this set affects both
        // corners.
        val animSet = AnimationSet2()
        animSet.addAnimation(alphaIn)
        animSet.addAnimation(alphaOut)
        leftCorner.animationSet = animSet
        rightCorner.animationSet = animSet

        factory.addLayer(leftCorner)
        factory.addLayer(rightCorner)
    }

    /**
     * The four alpha steps match the title's, so the ornament rises and fades in step with the
     * text.
     */
    private fun addOrnamentStickers(factory: GPUImageFactory) {
        val alpha1 = AlphaAnimation2().apply {
            this.fromAlpha = 0f; this.toAlpha = 0.54f; this.startTime = 0; this.endTime = 1000; this.fillAfter = true
        }
        val alpha2 = AlphaAnimation2().apply {
            this.fromAlpha = 0.54f; this.toAlpha = 1f; this.startTime = 1000; this.endTime = 3000; this.fillAfter = true
        }
        val alpha3 = AlphaAnimation2().apply {
            this.fromAlpha = 1f; this.toAlpha = 0.54f; this.startTime = 3000; this.endTime = 4000; this.fillAfter = true
        }
        val alpha4 = AlphaAnimation2().apply {
            this.fromAlpha = 0.54f; this.toAlpha = 0f; this.startTime = 4000; this.endTime = 5000; this.fillAfter = true
        }
        val animation = AnimationSet2()
        animation.addAnimation(alpha1)
        animation.addAnimation(alpha2)
        animation.addAnimation(alpha3)
        animation.addAnimation(alpha4)
        val splitLayer = generateGifGlImageView(
            "ornament_000",
            30,
            66,
            GPUImageScaleType.FIT,
            0,
            false
        )
        // Every frame layer gets the same animation set instance.
        splitLayer.forEach { layer ->
            layer.animationSet = animation
        }
        // The last frame is stretched to 5000 ms so the ornament lasts until the title fades out.
        // endTime and endFrames[0] are both set and must stay equal. An empty frame list is skipped.
        splitLayer.lastOrNull()?.let { lastParam ->
            lastParam.endTime = 5000
            lastParam.endFrames[0] = 5000
        }
        factory.setItems(splitLayer)
    }

    /**
     * The factory is added to the list before it is filled. The list holds the reference, so
     * layers added afterwards still appear. Background, factory and title are returned in that
     * order.
     */
    override fun defaultEffects(): List<ImageFilter> {
        themeItems.clear()
        themeItems.add(createBackgroundLayer())
        val factory = GPUImageFactory()
        themeItems.add(factory)
        addHaloNoise(factory)
        addOrnamentStickers(factory)
        addCornerOrnaments(factory)
        themeItems.add(createTitleLayer())
        return themeItems
    }
}
