/*
 * Base registry that maps each edit item, through a subclass-defined key, to one live filter and
 * to the latest item data. Subclasses supply the key, filter construction and intensity support.
 * Callers pass in the FilterGroup to change, and the registry adds, removes or retimes filters in
 * it.
 */
package com.video.master.function.edit.artfilter

import android.content.Context
import androidx.collection.ArrayMap
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import java.lang.ref.WeakReference

/**
 * 编辑数据到滤镜的注册表.
 * T: 编辑数据类型.
 */
abstract class EffectFilterRegistry<K, T> {
    /**
     * Both maps share the key from getKey, and adding or removing updates both maps together.
     */
    private val filterMap: ArrayMap<K, ImageFilter> = ArrayMap()
    private val dataMap: ArrayMap<K, T> = ArrayMap()
    protected var contextRef: WeakReference<Context>? = null
        private set

    protected abstract fun getKey(data: T?): K
    protected abstract fun createFilter(data: T): ImageFilter
    protected abstract fun supportsIntensity(data: T): Boolean

    open fun addToGroup(data: T, group: FilterGroup, force: Boolean): Boolean {
        val old = getFilter(data)
        // Without force, an existing entry is kept and false is returned. With force, the old
        // filter leaves the group before it is replaced.
        if (old != null) { if (!force) return false; group.removeFilter(old) }
        filterMap.put(getKey(data), createFilter(data))
        group.addFilter(getFilter(data))
        dataMap.put(getKey(data), data)
        return true
    }

    // 递归为滤镜组内的所有滤镜重设时间区间
    private fun addTimeRangeToGroup(filterGroup: FilterGroup, start: Long, end: Long) {
        for (item in filterGroup.filters) {
            if (item is FilterGroup) {
                addTimeRangeToGroup(item, start, end)
            } else {
                item.setTimeRange(start, end)
            }
        }
    }

    fun removeFromGroup(data: T, group: FilterGroup): Boolean {
        val filter = getFilter(data) ?: return false
        val key = getKey(data)
        dataMap.remove(key)
        filterMap.remove(key)
        // The map entries are dropped in every case; the result only reports whether the group
        // held the filter.
        val removed = group.filters.contains(filter)
        group.removeFilter(filter)
        return removed
    }

    fun addAllToGroup(group: FilterGroup) {
        for (data in dataMap.values) {
            // These are fresh instances built from the stored data. They are not put in filterMap,
            // so getFilter still returns the earlier ones.
            group.addFilter(createFilter(data))
        }
    }

    open fun clear() {
        filterMap.clear()
        dataMap.clear()
    }

    fun getFilter(data: T): ImageFilter? = filterMap[getKey(data)]

    fun setContext(context: Context) {
        contextRef = WeakReference(context)
    }

    fun setIntensity(data: T, intensity: Float): Boolean {
        val filter = getFilter(data) ?: return false
        if (!supportsIntensity(data)) return false
        filter.intensity = intensity
        // Stores the given item under its key, so addAllToGroup rebuilds from the latest data.
        dataMap.put(getKey(data), data)
        return true
    }

    fun updateTimeRange(data: T, group: FilterGroup, startTime: Long, endTime: Long): Boolean {
        val filter = getFilter(data) ?: return false
        filter.setTimeRange(startTime, endTime)
        dataMap.put(getKey(data), data)
        // For a group filter, the range is also pushed down to every nested member.
        if (filter is FilterGroup) {
            addTimeRangeToGroup(filter, startTime, endTime)
        }
        return true
    }
}
