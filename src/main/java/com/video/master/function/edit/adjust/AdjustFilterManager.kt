/*
 * Keeps the adjustment filters in step with the per-clip adjust settings held by
 * VideoEditDataManager. Each filter carries one segment per clip, laid end to end by trimmed
 * duration, with the value mapped from that clip's stored progress. activeFilters is the live set
 * pushed into the FilterGroup given by setFilterGroup, which must run before anything that touches
 * filterGroup. updateFilter rebuilds an existing filter's segments, or adds a filter once any clip
 * enables that type. createActiveFilters instead builds a separate list that is not registered
 * anywhere.
 */
package com.video.master.function.edit.adjust

import com.video.master.av.edit.VideoEditDataManager
import com.video.master.function.edit.data.AdjustType
import com.video.master.function.edit.data.AdjustValueStore
import com.video.master.gpuimage.filter.BaseFilter
import com.video.master.gpuimage.filter.BrightnessFilter
import com.video.master.gpuimage.filter.ContrastFilter
import com.video.master.gpuimage.filter.FadeFilter
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.HighlightsFilter
import com.video.master.gpuimage.filter.HueFilter
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.SaturationFilter
import com.video.master.gpuimage.filter.ShadowsFilter
import com.video.master.gpuimage.filter.SharpenFilter
import com.video.master.gpuimage.filter.VignetteFilter
import com.video.master.gpuimage.filter.WarmthFilter

object  AdjustFilterManager {
    private val activeFilters: MutableList<BaseFilter>
    private val factory: AdjustFilterFactory
    /**
     * Because this is lateinit, addFilter, applyFilterGroup and clearFilters throw
     * UninitializedPropertyAccessException until setFilterGroup has run.
     */
    private lateinit var filterGroup: FilterGroup// 必须关联当前
    init {
        factory = AdjustFilterFactory()
        activeFilters = mutableListOf()
    }

    private fun addFilter(adjustType: AdjustType) {
        val filter = factory.createFilter(adjustType)
        filter.segments = buildTimeline(adjustType)
        activeFilters.add(filter)
        // sort() needs BaseFilter to be Comparable. The group order therefore follows its
        // compareTo, not the order in which types were added.
        activeFilters.sort()
        filterGroup.setFilters(activeFilters)
    }

    // 按类型查找已添加的滤镜
    private fun findFilter(adjustType: AdjustType): BaseFilter? {
        // Matches by filter class and returns the first match. addFilter only runs when no match
        // exists, so each type has at most one entry.
        for (filter in activeFilters) {
            when {
                filter is HueFilter && adjustType == AdjustType.Hue -> {
                    return filter
                }
                filter is FadeFilter && adjustType == AdjustType.Fade -> {
                    return filter
                }
                filter is WarmthFilter && adjustType == AdjustType.Warmth -> {
                    return filter
                }
                filter is ShadowsFilter && adjustType == AdjustType.Shadows -> {
                    return filter
                }
                filter is SharpenFilter && adjustType == AdjustType.Sharpen -> {
                    return filter
                }
                filter is ContrastFilter && adjustType == AdjustType.Contrast -> {
                    return filter
                }
                filter is VignetteFilter && adjustType == AdjustType.Vignette -> {
                    return filter
                }
                filter is BrightnessFilter && adjustType == AdjustType.Brightness -> {
                    return filter
                }
                filter is HighlightsFilter && adjustType == AdjustType.Highlights -> {
                    return filter
                }
                filter is SaturationFilter && adjustType == AdjustType.Saturation -> {
                    return filter
                }
            }
        }
        return null
    }


    private fun buildTimeline(adjustType: AdjustType): List<BaseFilter.Segment> {

        // 每个都会有一个
        val segments = mutableListOf<BaseFilter.Segment>()

        // 生成数量和顺序应该跟片段一致最好
        val clips = VideoEditDataManager.getInstance().clips

        var startTime = 0L
        clips.forEachIndexed { index, clip ->
            run {
                // The cast throws if a clip's map has no value for this type.
                val adjustValue =
                    clip.effects.adjustValues[adjustType] as AdjustValueStore.AdjustValue

                val segment = BaseFilter.Segment()

                segment.start = startTime
                // For clips of 3000 and 2000 the segments are [0, 2999] and [3000,
                // Long.MAX_VALUE]. The -1 keeps each end one short of the next start, and the open
                // last end covers any time past the total.
                if (index != clips.size - 1) {
                    segment.end = startTime + clip.trim.duration - 1
                } else {
                    // 最后一段一直延续到结尾
                    segment.end = Long.MAX_VALUE
                }
                // Clips with the type disabled still get a segment carrying their stored value.
                // Only isAdjustUsed looks at enabled.
                segment.value = factory.mapProgress(
                    adjustType,
                    adjustValue.value
                )

                // 每段插入一个
                segments.add(segment)

                startTime += clip.trim.duration
            }
        }

        return segments
    }

    // 任一片段启用即算使用
    private fun isAdjustUsed(adjustType: AdjustType): Boolean {
        // An empty clip list returns false, so no filter is added.
        val clips = VideoEditDataManager.getInstance().clips
        clips.forEach {
            run {
                val adjustValue =
                    it.effects.adjustValues[adjustType] as AdjustValueStore.AdjustValue
                if (adjustValue.enabled) {
                    return true
                }
            }
        }
        return false
    }

    private fun applyFilterGroup() {
        filterGroup.setFilters(activeFilters)
    }

    fun setFilterGroup(filterGroup: FilterGroup) {
        AdjustFilterManager.filterGroup = filterGroup
    }

    /**
     * Removes each filter from the group and destroys it, then empties the list. A later
     * updateFilter will create fresh filters for types still in use.
     */
    fun clearFilters() {
        activeFilters.forEach {
            filterGroup.removeFilter(it)
            it.destroy()
        }
        activeFilters.clear()
    }

    // 刷一遍, 并回调通知
    interface Callback {
        fun run()
    }

    fun runIfAnyActive(callback: Callback?) {
        if (isAnyAdjustActive()) {
            callback?.run()
        }
    }

    fun runIfActive(adjustType: AdjustType, callback: Callback?) {
        if (updateFilter(adjustType)) {
            callback?.run()
        }
    }

    // 刷一遍有没有用的
    fun isAnyAdjustActive(): Boolean {
        // Visits every type with no early exit, so every existing filter is refreshed and every
        // newly used type gets a filter. It returns true only if a filter was added in this pass,
        // not merely because one already exists.
        var hasActive = false
        AdjustType.values().forEach {
            if (updateFilter(it)) {
                hasActive = true
            }
        }
        return hasActive
    }

    fun updateFilter(adjustType: AdjustType): Boolean {
        // 有就更新
        val activeFilter = findFilter(adjustType)
        // An existing filter stays even if every clip has since disabled the type; only its
        // segments are rebuilt. For this reason the method returns false here even though the
        // filter is in use.
        if (activeFilter != null) {
            activeFilter.segments = buildTimeline(adjustType)
            return false
        } else {
            if (isAdjustUsed(adjustType)) {
                // Pushes the current list to the group, and addFilter pushes it again after adding
                // and sorting.
                applyFilterGroup()
                addFilter(adjustType)
                return true
            }
            return false
        }
    }

    fun createActiveFilters(): List<ImageFilter> {
        // These filters are new, outside activeFilters and the group, and belong to the caller.
        // Looking types up with fromId(index) assumes type ids run from 0 up to values().size
        // minus one.
        val FX_FILTER = mutableListOf<ImageFilter>()
        // 生成对应的
        for (index in 0 until AdjustType.values().size) {
            if (isAdjustUsed(AdjustType.fromId(index))) {
                val filter = factory.createFilter(AdjustType.fromId(index))
                val segments = buildTimeline(AdjustType.fromId(index))
                filter.segments = segments
                FX_FILTER.add(filter)
            }
        }
        return FX_FILTER
    }

    fun getUsedTypes(): List<AdjustType> {
        val El_FILTER = mutableListOf<AdjustType>()
        AdjustType.values().forEach {
            if (isAdjustUsed(it)) {
                El_FILTER.add(it)
            }
        }
        return El_FILTER
    }

    fun getUsedTypesAt(index: Int): List<AdjustType> {
        // index must be a valid clip position, or the list access throws.
        val clip = VideoEditDataManager.getInstance().clips[index]
        // 这个片段启用的调节类型
        val filters = mutableListOf<AdjustType>()
        AdjustType.values().forEach {
            val adjustValue = clip.effects.adjustValues[it] as AdjustValueStore.AdjustValue
            if (adjustValue.enabled) {
                filters.add(it)
            }
        }
        return filters
    }
}
