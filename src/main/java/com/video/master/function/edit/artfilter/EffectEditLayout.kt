/*
 * Custom view group for the effect editing panel. It places a clear-effect icon at the top left, a
 * category strip to its right, a ViewPager2 of effects below them, and a bottom bar pinned to the
 * bottom edge. Sizes come from fixed dp values that are converted to pixels once in init.
 * onMeasure and onLayout use matching formulas, so each child's measured size equals the slot it
 * is laid out in. The pager's height needs the bottom bar to be measured already; this holds
 * because the bar is the first child added.
 */
package com.video.master.function.edit.artfilter

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.video.master.R
import com.video.master.common.ui.zoom.ZoomImageView
import com.video.master.ui.VideoEditBottomBar
import com.video.master.utils.DensityUtils

class EffectEditLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ViewGroup(context, attrs, defStyle) {

    val bottomLayout: VideoEditBottomBar
    val ivClearEffect: ZoomImageView
    val rvEffectCategory: RecyclerView
    val vpEffect: ViewPager2

    private val iconSize: Int
    private val spacing: Int
    private val clearLeftMargin: Int
    private val backgroundColor: Int

    init {
        bottomLayout = VideoEditBottomBar(context).also(::addView)
        ivClearEffect = ZoomImageView(context).also {
            it.setImageResource(R.drawable.ic_edit_clear)
            addView(it)
        }
        rvEffectCategory = RecyclerView(context).also(::addView)
        vpEffect = ViewPager2(context).also(::addView)

        // At a density of 2 these are 54, 32 and 60 px.
        iconSize = DensityUtils.dp2px(context, 27.0f)
        spacing = DensityUtils.dp2px(context, 16.0f)
        clearLeftMargin = DensityUtils.dp2px(context, 30.0f)
        backgroundColor = ResourcesCompat.getColor(resources, R.color.video_edit_bottom_panel_bg, null)
        setWillNotDraw(false)
        setBackgroundColor(backgroundColor)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super.onMeasure sets this view's own measured size from the specs; the child specs below
        // read it through measuredWidth and measuredHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val widthSpec: Int
            val heightSpec: Int
            when (view) {
                bottomLayout -> {
                    widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
                    val heightMode = MeasureSpec.getSize(heightMeasureSpec)
                    // The bar gets the full width and may take up to the whole available height.
                    // The height it chooses then sets the pager's height.
                    heightSpec = MeasureSpec.makeMeasureSpec(heightMode, MeasureSpec.AT_MOST)
                }
                ivClearEffect -> {
                    widthSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
                    heightSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
                }
                rvEffectCategory -> {
                    // This is the width left after the margin and the icon, minus one spacing. For
                    // example, 1080 - (60 + 54) - 32 = 934 px at density 2.
                    val left = clearLeftMargin + iconSize
                    val width = measuredWidth - left - spacing
                    widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    heightSpec = MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY)
                }
                vpEffect -> {
                    widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
                    val bottomLayoutHeight = bottomLayout.measuredHeight
                    val vpHeight =
                        MeasureSpec.getSize(heightMeasureSpec) - bottomLayoutHeight - iconSize - spacing * 2
                    heightSpec = MeasureSpec.makeMeasureSpec(vpHeight, MeasureSpec.EXACTLY)
                }
                else -> {
                    widthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY)
                    heightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
                }
            }
            view.measure(widthSpec, heightSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            when (view) {
                bottomLayout -> {
                    // Anchored to the bottom edge at full width.
                    val top = height - bottomLayout.measuredHeight
                    val right = width
                    bottomLayout.layout(0, top, right, height)
                }
                ivClearEffect -> {
                    val left = clearLeftMargin
                    val top = spacing
                    val right = left + ivClearEffect.measuredWidth
                    val bottom = top + ivClearEffect.measuredHeight
                    ivClearEffect.layout(left, top, right, bottom)
                }
                rvEffectCategory -> {
                    // Starts one spacing to the right of the icon, at 60 + 54 + 32 = 146 px at
                    // density 2, and ends at 1080, matching the 934 px measured width.
                    val left = ivClearEffect.right + spacing
                    val top = spacing
                    val right = width
                    val bottom = top + rvEffectCategory.measuredHeight
                    rvEffectCategory.layout(left, top, right, bottom)
                }
                vpEffect -> {
                    // Spans from one spacing below the icon row down to the top of the bottom bar,
                    // which is 118 to 650 px in the example: the 532 px measured.
                    val top = ivClearEffect.bottom + spacing
                    val right = width
                    val bottom = height - bottomLayout.measuredHeight
                    vpEffect.layout(0, top, right, bottom)
                }
                else -> view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            }
        }
    }
}
