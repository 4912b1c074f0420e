package com.video.master.function.edit.keytheme.effect

import android.content.Context
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter

/**
 * A one-key theme drawn by filters of its own (the effect themes: blur, light, glitch, base,
 * filter, colour): the filters that it puts into the editor's filter groups, the intro and outro
 * spans (ms) in which they act, the title text, and the strength the user set. Each step of the
 * editor's theme set-up hands the theme's filters to the group it names; a theme whose filters
 * are not known puts none.
 */
abstract class KeyTheme(protected val context: Context) {
    /** Position of the theme in the theme list. */
    var index = 0

    /** The filters that the theme draws with. */
    val filterGroups: MutableList<ImageFilter> = mutableListOf()

    protected var startOffset = 0
    protected var endOffset = 0
    protected var titleText = ""
    protected var themeScale = 1f
    protected var intensity = 100
    private var isReversed = false

    abstract fun onShow()

    abstract fun onProgress(progress: Int)

    abstract fun onHide()

    /** The one-key theme id, -1 for none. */
    open fun getThemeType(): Int = -1

    /** The intro ends at {@code start} ms and the outro begins at {@code end} ms. */
    fun setOffsets(start: Int, end: Int) {
        startOffset = start
        endOffset = end
    }

    fun setText(text: String) {
        titleText = text
    }

    fun updateText(text: String, group: FilterGroup) {
        titleText = text
        group.updateMergedFilters()
    }

    fun setScale(scale: Float) {
        themeScale = scale
    }

    /** Strength 0..100 of every filter of the theme. */
    fun applyIntensity(group: FilterGroup, value: Int) {
        intensity = value
        for (filter in filterGroups) {
            filter.setIntensity(value / 100f)
        }
    }

    /** The filters act in the intro span, the outro span, or both. */
    fun applyOverlay(group: FilterGroup, intro: Boolean, outro: Boolean) {
        for (filter in filterGroups) {
            val start = if (intro) 0L else endOffset.toLong()
            val end = if (outro) Long.MAX_VALUE else startOffset.toLong()
            filter.setTimeRange(start, end)
        }
        applyGroup(group)
    }

    /** Puts the theme's filters into the group (once). */
    fun applyGroup(group: FilterGroup) {
        for (filter in filterGroups) {
            if (!group.filters.contains(filter)) {
                group.addFilter(filter)
            }
        }
    }

    fun applyTransition(group: FilterGroup) = applyGroup(group)

    fun applyComponents(group: FilterGroup) = applyGroup(group)

    fun applyPrimaryComponent(group: FilterGroup) = applyGroup(group)

    fun applySecondaryComponent(group: FilterGroup) = applyGroup(group)

    /** Puts the filters into the group, or takes them out when the part is turned off. */
    fun applyTertiaryComponent(group: FilterGroup, enabled: Boolean) {
        if (enabled) {
            applyGroup(group)
        } else {
            for (filter in filterGroups) {
                group.removeFilter(filter)
            }
        }
    }

    /** The video plays backwards: the intro and outro spans swap. */
    fun setReversed(reversed: Boolean) {
        if (isReversed != reversed) {
            val start = startOffset
            startOffset = endOffset
            endOffset = start
        }
        isReversed = reversed
    }

    fun release() {
        filterGroups.clear()
    }
}
