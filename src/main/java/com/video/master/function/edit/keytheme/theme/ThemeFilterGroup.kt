/*
 * Wraps two optional filter lists for a theme's opening text. FilterHolder can install the first
 * list on a GPUImage, initialise the second on the GL thread, and swap the first for the second
 * inside a FilterGroup.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.gpuimage.GPUImage
import com.video.master.gpuimage.filter.FilterGroup
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.utils.log.DebugLog

open class ThemeFilterGroup(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {

    protected val startText: String
        get() = themeModel.startText

    /**
     * Returns a holder with both lists null, so its applyOnGlThread and replaceHeadFilter calls do
     * nothing; subclasses override this to supply real filters.
     */
    open fun newFilterHolder(): FilterHolder {
        return FilterHolder()
    }

    /**
     * Inner class, so each holder reads width2 and height2 from the enclosing component at the
     * moment it runs.
     */
    inner class FilterHolder(private val filters: List<ImageFilter>? = null, private val targetFilters: List<ImageFilter>? = null) {
        fun applyFilters(gpuImage: GPUImage) {
            gpuImage.setFilters(filters)
        }

        fun applyOnGlThread(gpuImage: GPUImage) {
            // init and onOutputSizeChanged are queued to the GL thread because OpenGL setup needs
            // its context there. A null target list queues a no-op.
            gpuImage.runOnGlThread {
                targetFilters?.let {
                    it.forEach { filter ->
                        filter.init()
                        filter.onOutputSizeChanged(height2, width2)
                    }
                }
            }
        }

        /**
         * Nothing is replaced unless both lists are present and the same size. Replacement stops
         * at the first filter that replaceFilter cannot find.
         */
        fun replaceHeadFilter(filterGroup: FilterGroup) {
            if (filters == null) return
            if (targetFilters == null) return
            if (filters.size != targetFilters.size) return
            for ((index, filter) in filters.withIndex()) {
                if (!filterGroup.replaceFilter(filter, targetFilters[index])) {
                    DebugLog.error("ThemeHead", "替换开头文字滤镜失败")
                    return
                }
            }
        }
    }
}
