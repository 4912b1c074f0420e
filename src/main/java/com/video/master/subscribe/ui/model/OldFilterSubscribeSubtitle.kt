/*
 * Builds one fading subtitle layer from a localized HTML string and attaches it to a GPU filter
 * pipeline through the VideoTextCallback hooks. The constructor rescales the size to screen width
 * and builds a layer at offset 0 into the AnimatedMatrixFilter. onResult stores the FilterGroup
 * and adds that filter; onDismiss removes it and clears its layers. onDismiss needs onResult to
 * have run first, since filterGroup is lateinit.
 */
package com.video.master.subscribe.ui.model

import android.content.Context
import android.content.res.Resources
import android.text.Html
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.subscribe.text.FontTagHandler
import com.video.master.subscribe.text.TextBitmapMaker
import com.video.master.subscribe.ui.videotext.VideoTextCallback
import com.video.master.utils.DensityUtils

/**
 * 订阅视频字幕
 */
class OldFilterSubscribeSubtitle(val context: Context, private var width: Int, private var height: Int) :
    VideoTextCallback {

    private var filterList = AnimatedMatrixFilter()
    private val resources: Resources by lazy { AppCore.getInstance().languageManager.localizedResources }
    private val tagHandler = FontTagHandler(context)
    private lateinit var filterGroup: FilterGroup

    init {
        // Scales both sides by screen width / width so the text bitmap matches the screen width
        // and keeps its aspect ratio; e.g. a 1080 screen and a 540x960 size give scale 2.0 and
        // 1080x1920, truncated by toInt.
        val scale: Float = (1.0f * DensityUtils.getScreenWidth(context) / width)
        width = (width * scale).toInt()
        height = (height * scale).toInt()
        addSubtitle(0)
    }


    private fun addSubtitle(offset: Long) {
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
            // Fade in runs from offset to offset + 170 and the text holds for 1360 ms; fade out
            // then starts at offset + 1530 and ends at offset + 1700, matching endTime.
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
            Html.fromHtml(resources.getString(R.string.old_filter_subscribe_video_text), null, tagHandler)
        text.textBitmap = TextBitmapMaker.createTextBitmap(
            sourceString,
            width,
            height,
            DensityUtils.toPixels(context, 20f).toInt()
        )
        text.alpha = 1.0f
        text.animation = container
        filterList.addLayer(text)
    }


    override fun onDismiss() {
        filterGroup.removeFilter(filterList)
        filterList.clear()
    }

    override fun onResult(filterGroup: FilterGroup) {
        this.filterGroup = filterGroup
        filterGroup.addFilter(filterList)
    }

}
