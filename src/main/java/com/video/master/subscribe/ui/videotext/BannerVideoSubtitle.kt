/*
 * Builds the subtitle for a subscribe banner video: a localized string, chosen by the banner's raw
 * resource id, is rendered to a bitmap on a GpuLayer that fades in and out. The layer reaches a
 * GPU filter pipeline through VideoTextCallback. The constructor rescales the size to screen
 * width, then one add method per style puts a single layer at offset 0 into the
 * AnimatedMatrixFilter. onResult stores the FilterGroup and adds that filter, and onDismiss
 * removes it and clears the layers. onDismiss needs onResult first because filterGroup is
 * lateinit.
 */
package com.video.master.subscribe.ui.videotext

import android.content.Context
import android.content.res.Resources
import android.text.Html
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.subscribe.text.FontTagHandler
import com.video.master.subscribe.text.TextBitmapMaker
import com.video.master.utils.DensityUtils

/**
 * @Desc: 订阅 Banner 视频字幕
 */
class BannerVideoSubtitle(val context: Context, private var width: Int, private var height: Int, private val styleRes: Int) : VideoTextCallback {

    /**
     * Holds every layer of this subtitle; the same instance is added to and removed from the
     * FilterGroup.
     */
    private var filterList = AnimatedMatrixFilter()
    /**
     * Resolved on first use, which is the add method called from init, from the app's language
     * manager.
     */
    private val resources: Resources by lazy { AppCore.getInstance().languageManager.localizedResources }
    private val tagHandler = FontTagHandler(context)
    /**
     * Set only by onResult.
     */
    private lateinit var filterGroup: FilterGroup

    init {
        // Scales width and height by screen width / width so the bitmap matches the screen width
        // at the same aspect ratio; e.g. a 1080 screen and a 720x1280 size give 1.5 and 1080x1920.
        val scale: Float = (1.0f * DensityUtils.getScreenWidth(context) / width)
        width = (width * scale).toInt()
        height = (height * scale).toInt()
        // There is no else branch, so an unlisted styleRes adds no layer and onResult attaches an
        // empty filter. face_swap and mayiyahei share addTextSubtitle with different strings.
        when(styleRes){
            R.raw.sub_banner_art-> addArtSubtitle(0)
            R.raw.sub_banner_easy-> addEasySubtitle(0)
            R.raw.sub_banner_font-> addFontSubtitle(0)
            R.raw.sub_banner_joke-> addJokeSubtitle(0)
            R.raw.sub_banner_magic-> addMagicSubtitle(0)
            R.raw.sub_banner_music-> addMusicSubtitle(0)
            R.raw.sub_banner_vanish-> addVanishSubtitle(0)
            R.raw.sub_banner_face_swap-> addTextSubtitle(0,R.string.subscribe_title_face_swap)
            R.raw.sub_banner_mayiyahei-> addTextSubtitle(0,R.string.subscribe_video_mayiyahei)
        }
    }


    /**
     * Art style: the layer fades in over 167 ms, fades out from offset + 1534 and stays visible
     * until offset + 1700.
     */
    private fun addArtSubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 167
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 167
            fillAfter = true
            startOffset = offset + 167 + 1367
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 1700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_video_text_art), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * 显示 textRes 文字的字幕
     */
    private fun addTextSubtitle(offset: Long, textRes: Int) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 170
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 170
            fillAfter = true
            // Fade out starts at offset + 1830 and ends at offset + 2000, the layer's endTime, so
            // this style lasts 300 ms longer than the 1700 ms styles.
            startOffset = offset + 170 + 1660
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 2000
        val sourceString =
            Html.fromHtml(resources.getString(textRes), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * Easy style uses the same 170/1360/170 timing as the other 170 ms styles, so its fade out
     * runs from offset + 1530 to offset + 1700.
     */
    private fun addEasySubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 170
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 170
            fillAfter = true
            startOffset = offset + 170 + 1360
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 1700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_simple_video_text_2), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
}

    /**
     * Font
     */
    private fun addFontSubtitle(offset: Long) {
        // Builds the layer separately and adds it here, because buildFontSubtitle itself does not
        // touch filterList.
        filterList.addLayer(buildFontSubtitle(offset))
    }

    /**
     * Returns the font-style layer without adding it; it has 170 ms fades and a 4700 ms lifetime,
     * the longest in this class.
     */
    private fun buildFontSubtitle(offset: Long): GpuLayer {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 170
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 170
            fillAfter = true
            // Fade out starts at a fixed offset + 4500 with no hold term, so it ends at offset +
            // 4670, 30 ms before the layer's endTime of offset + 4700.
            startOffset = offset + 4500
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 4700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_simple_video_text_3), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        // Shifts the layer vertically by 7% of the scaled height; e.g. height 1920 gives -134.4.
        text.translateY = -height * 0.07f
        text.animation = container
        return text
    }


    /**
     * Joke style uses the same 167 ms fades and offset + 1534 fade-out start as the art style,
     * with the joke string.
     */
    private fun addJokeSubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 167
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 167
            fillAfter = true
            startOffset = offset + 167 + 1367
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 1700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_video_text_joke), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * Magic style: 170 ms fades, a fade out from offset + 1530, and a layer that ends at offset +
     * 1700.
     */
    private fun addMagicSubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 170
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 170
            fillAfter = true
            startOffset = offset + 170 + 1360
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 1700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_video_text_magic), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * Fade-out starts at offset + 170 + 3260 = offset + 3430, so it ends with the layer at
     * offset + 3600.
     */
    private fun addMusicSubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 170
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 170
            fillAfter = true
            startOffset = offset + 170 + 3260
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 3600
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_simple_video_text_9), null, tagHandler)
        // Passes the raw resource string to createSizedTextBitmap, so FontTagHandler is not
        // applied to this layer's text.
        val text9 = resources.getString(R.string.subscribe_simple_video_text_9)
        text.textBitmap = TextBitmapMaker.createSizedTextBitmap(text9,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt(),
            -2,
            )
        text.alpha = 1.0f
        // Offsets this layer by 20% of the scaled height, e.g. -384 for height 1920, further than
        // the font style's 7%.
        text.translateY = -height * 0.2f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * Vanish style uses the same 167 ms fades and offset + 1534 fade-out start as the art and joke
     * styles.
     */
    private fun addVanishSubtitle(offset: Long) {
        val textAnimation = AlphaAnimation2().apply {
            fromAlpha = 0f
            toAlpha = 1f
            duration = 167
            fillAfter = true
            startOffset = offset
        }
        val outAnimation = AlphaAnimation2().apply {
            fromAlpha = 1f
            toAlpha = 0f
            duration = 167
            fillAfter = true
            startOffset = offset + 167 + 1367
        }
        val container = AnimationSet2().apply {
            addAnimation(textAnimation)
            addAnimation(outAnimation)
        }

        val text = GpuLayer()
        text.width = width.toFloat()
        text.height = height.toFloat()
        text.startTime = offset
        text.endTime = offset + 1700
        val sourceString =
            Html.fromHtml(resources.getString(R.string.subscribe_video_text_vanish), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 27f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    /**
     * Drops the layers after removing the filter, and since only init builds layers, a later
     * onResult would attach an empty filter.
     */
    override fun onDismiss() {
        filterGroup.removeFilter(filterList)
        filterList.clear()
    }

    /**
     * Keeps the group so onDismiss removes the filter from the same group it was added to; a
     * second call replaces the stored group.
     */
    override fun onResult(filterGroup: FilterGroup) {
        this.filterGroup = filterGroup
        filterGroup.addFilter(filterList)
    }


}
