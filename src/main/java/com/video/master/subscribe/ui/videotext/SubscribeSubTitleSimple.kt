/*
 * Builds the timed text overlay of a subscription promo video as bitmap layers inside one
 * AnimatedMatrixFilter. The constructor scales the frame size, then adds a title (0–2000 ms), an
 * intro line (2400–4100 ms), five sliding items from 25900 ms and a colored promo line
 * (26100–29700 ms), each with a 170 ms fade-in and fade-out. onResult attaches that filter to the
 * caller's FilterGroup and keeps the group. onDismiss detaches it and clears its layers, so
 * onResult must come first.
 */
package com.video.master.subscribe.ui.videotext

import android.content.Context
import android.content.res.Resources
import android.text.Html
import com.video.master.R
import com.video.master.application.AppCore
import com.video.master.language.LanguageHelper
import com.video.master.gpuimage.filter.AnimatedMatrixFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.animation.AlphaAnimation2
import com.video.master.gpuimage.filter.animation.AnimationSet2
import com.video.master.gpuimage.filter.animation.GpuLayer
import com.video.master.gpuimage.filter.animation.TranslateAnimation2
import com.video.master.subscribe.text.FontTagHandler
import com.video.master.subscribe.text.TextBitmapMaker
import com.video.master.utils.DensityUtils

class SubscribeSubTitleSimple(val context: Context, private var p_width: Int, private var p_height: Int) : VideoTextCallback {
    /**
     * Holds every layer built below; it is the only filter added to and removed from the outer
     * group.
     */
    private val filter_group = AnimatedMatrixFilter()
    /**
     * Set only by onResult; calling onDismiss before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var filterGroup: FilterGroup
    private val resources: Resources by lazy { AppCore.getInstance().languageManager.localizedResources }
    private val fontCache = FontTagHandler(context)

    init {
        // scale the frame size to the screen width
        val screenWidth = DensityUtils.getScreenWidth(context)
        // Integer division: a 1080 px screen with p_width 400 gives scale 2, so the width becomes
        // 800. A p_width above the screen width gives 0 and zero-sized layers, and p_width 0
        // throws ArithmeticException. This must run before the add calls, which size bitmaps and
        // offsets from p_width and p_height.
        val scale = (screenWidth / p_width)
        p_width = p_width * scale
        p_height = p_height * scale
        addTitleText(0L)
        addIntroText(2400L)
        addPromoText(26100)
        addTextList(25900L)
    }


    //需要渐现渐隐的
    private fun addIntroText(startTime: Long) {
        val alpha_animation1 = AlphaAnimation2()
        alpha_animation1.fromAlpha = 0f
        alpha_animation1.toAlpha = 1f
        alpha_animation1.duration = 170
        alpha_animation1.fillAfter = true
        alpha_animation1.startTime = startTime

        val alpha_animation2 = AlphaAnimation2()
        alpha_animation2.fromAlpha = 1f
        alpha_animation2.toAlpha = 0f
        alpha_animation2.duration = 170
        alpha_animation2.fillAfter = true
        // Fade-out starts 1530 ms in and ends at 1700, matching endTime, so with startTime 2400
        // the line shows from 2400 to 4100 ms.
        alpha_animation2.startTime = startTime + 170 + 1360

        val animation_set = AnimationSet2()
        animation_set.addAnimation(alpha_animation1)
        animation_set.addAnimation(alpha_animation2)


        val filter = GpuLayer()
        filter.width = p_width.toFloat()
        filter.height = p_height.toFloat()
        filter.startTime = startTime
        filter.endTime = startTime + 1700


        val text = resources.getString(R.string.subscribe_simple_video_text_2)
        filter.setBitmap(TextBitmapMaker.createTextBitmap(Html.fromHtml(text, null, fontCache), p_width, p_height, DensityUtils.dpToPx(context, 27F)))

        filter.setAlpha(1.0F)
        filter.setAnimation(animation_set)

        filter_group.addLayer(filter)
    }

    private fun createTextFilter(text: CharSequence, index: Int, startTime: Long): GpuLayer {
        // Font size in dp depends on the language code prefix: 10 for codes starting with "in", 7
        // for "vi", 13 otherwise; it is then converted to pixels.
        val varSize = DensityUtils.dpToPx(context, LanguageHelper.getCurrentLanguage().lowercase()
                .let {
                    when {
                        it.startsWith("in") -> 10F
                        it.startsWith("vi") -> 7F
                        else -> 13F
                    }
                })
        val bitmap = TextBitmapMaker.createSizedTextBitmap(text, p_width, p_height, varSize, -2)
        // The measured width shifts the item right by half its width in trans_animation2.
        val width = TextBitmapMaker.measureTextWidth(text, p_width, p_height, varSize)

        val filter = GpuLayer()
        filter.width = p_width.toFloat()
        filter.height = p_height.toFloat()
        filter.startTime = startTime
        filter.endTime = startTime + 4000

        filter.setBitmap(bitmap)
        filter.setAlpha(1.0F)

        val alpha_animation1 = AlphaAnimation2()
        alpha_animation1.startTime = startTime
        alpha_animation1.fromAlpha = 0f
        alpha_animation1.toAlpha = 1f
        alpha_animation1.duration = 170
        alpha_animation1.fillAfter = true

        val alpha_animation2 = AlphaAnimation2()
        // Fade-out runs from 3830 to 4000 ms after startTime, ending at endTime.
        alpha_animation2.startTime = startTime + 170 + 3660
        alpha_animation2.fromAlpha = 1f
        alpha_animation2.toAlpha = 0f
        alpha_animation2.duration = 170
        alpha_animation2.fillAfter = true


        val trans_animation1 = TranslateAnimation2()
        trans_animation1.startTime = startTime + 700
        trans_animation1.fromX = 0f
        trans_animation1.fromY = 0f
        // Slides left by 793/1080 of the frame width over 5000 ms, starting 700 ms in, e.g. -793
        // px at 1080 wide. The slide would end at startTime + 5700, after the layer's endTime at
        // startTime + 4000.
        trans_animation1.toX = -793F * p_width / 1080
        trans_animation1.toY = 0f
        trans_animation1.duration = 5000
        trans_animation1.fillAfter = true

        val trans_animation2 = TranslateAnimation2()
        // Zero duration with fillAfter applies this offset at once and keeps it: x = (-0.5 +
        // 0.35·index)·p_width + width/2. At 1080 wide, an item 200 px wide gets -440 for index 0
        // and 1072 for index 4; y is 0.37 of the height.
        trans_animation2.startTime = 0
        trans_animation2.fromX = 0f
        trans_animation2.fromY = 0f
        trans_animation2.toX = (-0.5F + index * 0.35F) * p_width + width / 2
        trans_animation2.toY = 0.37F * p_height
        trans_animation2.duration = 0
        trans_animation2.fillAfter = true


        val animation_set = AnimationSet2()
        animation_set.addAnimation(alpha_animation1)
        animation_set.addAnimation(alpha_animation2)
        animation_set.addAnimation(trans_animation1)
        animation_set.addAnimation(trans_animation2)
        filter.setAnimation(animation_set)
        return filter
    }

    private fun addTextList(startTime: Long) {

        val texts = IntArray(5)
        texts[0] = R.string.subscribe_simple_video_text_10
        texts[1] = R.string.subscribe_simple_video_text_11
        texts[2] = R.string.subscribe_simple_video_text_12
        texts[3] = R.string.subscribe_simple_video_text_13
        texts[4] = R.string.subscribe_simple_video_text_14
        val filters = ArrayList<GpuLayer>(texts.size)
        // All five items share startTime 25900 ms and differ only by index, which spaces them 0.35
        // of the frame width apart.
        for (index in texts.indices) {
            filters.add(createTextFilter(resources.getString(texts[index]), index, startTime))
        }
        // The list goes in through setItems, unlike the single lines, which use addLayer.
        filter_group.setItems(filters)
    }

    private fun addPromoText(startTime: Long) {
        val alpha_animation1 = AlphaAnimation2()
        alpha_animation1.fromAlpha = 0f
        alpha_animation1.toAlpha = 1f
        alpha_animation1.duration = 170
        alpha_animation1.fillAfter = true
        alpha_animation1.startTime = startTime

        val alpha_animation2 = AlphaAnimation2()
        alpha_animation2.fromAlpha = 1f
        alpha_animation2.toAlpha = 0f
        alpha_animation2.duration = 170
        alpha_animation2.fillAfter = true
        // Fade-out starts 3430 ms after startTime.
        alpha_animation2.startTime = startTime + 170 + 3260

        val animation_set = AnimationSet2()
        animation_set.addAnimation(alpha_animation1)
        animation_set.addAnimation(alpha_animation2)


        val filter = GpuLayer()
        filter.width = p_width.toFloat()
        filter.height = p_height.toFloat()
        filter.startTime = startTime
        filter.endTime = startTime + 3600

        val text = resources.getString(R.string.subscribe_simple_video_text_9)
        // 0xFFFA6868 is a Long literal in Kotlin, so toInt() is needed to pass it as an opaque
        // ARGB color.
        filter.setBitmap(TextBitmapMaker.createSizedTextBitmap(Html.fromHtml(text, null, fontCache), p_width, p_height, DensityUtils.dpToPx(context, 27F), 0xFFFA6868.toInt()))
        filter.setAlpha(1.0F)
        // Offsets the promo line vertically by -0.2 × p_height, e.g. -480 for a 2400 px tall
        // frame.
        filter.offsetY = -0.2F * p_height
        filter.setAnimation(animation_set)

        filter_group.addLayer(filter)
    }

    private fun addTitleText(startTime: Long) {
        val alpha_animation1 = AlphaAnimation2()
        alpha_animation1.fromAlpha = 0f
        alpha_animation1.toAlpha = 1f
        alpha_animation1.duration = 170
        alpha_animation1.fillAfter = true
        alpha_animation1.startTime = startTime

        val alpha_animation2 = AlphaAnimation2()
        alpha_animation2.fromAlpha = 1f
        alpha_animation2.toAlpha = 0f
        alpha_animation2.duration = 170
        alpha_animation2.fillAfter = true
        // Fade-out starts at 1830 ms and ends at 2000, matching endTime.
        alpha_animation2.startTime = startTime + 170 + 1660

        val animation_set = AnimationSet2()
        animation_set.addAnimation(alpha_animation1)
        animation_set.addAnimation(alpha_animation2)


        val filter = GpuLayer()
        filter.width = p_width.toFloat()
        filter.height = p_height.toFloat()
        filter.startTime = startTime
        filter.endTime = startTime + 2000


        val text = resources.getString(R.string.subscribe_simple_video_text_1)
        filter.setBitmap(TextBitmapMaker.createTextBitmap(Html.fromHtml(text, null, fontCache), p_width, p_height, DensityUtils.dpToPx(context, 27F)))
        filter.setAlpha(1.0F)
        filter.setAnimation(animation_set)

        filter_group.addLayer(filter)
    }

    override fun onDismiss() {
        // Detaches from the group stored by onResult, then empties the layers filter_group held.
        filterGroup.removeFilter(filter_group)
        filter_group.clear()
    }

    override fun onResult(filterGroup: FilterGroup) {
        // Kept so onDismiss can later remove filter_group from this same group.
        this.filterGroup = filterGroup
        filterGroup.addFilter(filter_group)
    }
}
