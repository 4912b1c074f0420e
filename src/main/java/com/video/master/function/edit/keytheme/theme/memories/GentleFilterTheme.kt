/*
 * Builds the time component of the memories theme: a single bitmap filter, with its time range
 * running from zero to three seconds before startOfTime.
 */
package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.application.WowApplication
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.image.filter.FilterManager

/**
 * GentleFilterTheme: applies the gentle filter over [0, startTime - 3 s].
 */
class GentleFilterTheme(themeId: Int, themeModel: ThemeModel) : ThemeFilterComponent(themeId, themeModel) {

    private fun createGentleFilter(start: Long, end: Long): ImageFilter {
        val gentleFilter = FilterManager.createBitmapFilter(WowApplication.getApplication(), 4)
        gentleFilter.setTimeRange(start, end)
        return gentleFilter
    }

    override fun defaultEffects(): List<ImageFilter> {
        // Clearing the inherited list first keeps repeated calls from stacking filters. If
        // startOfTime is under 3000 the end falls below the start.
        filterList.clear()
        filterList.add(createGentleFilter(0, startOfTime - 3*1000))
        return filterList
    }
}
