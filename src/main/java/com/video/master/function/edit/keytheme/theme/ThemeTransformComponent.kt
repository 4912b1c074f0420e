/*
 * Base for transform components. Its frameCount, totalDuration and duration read themeModel fresh
 * on every access, so they always follow the current model.
 */
package com.video.master.function.edit.keytheme.theme

/**
 * 变换组件
 */
open class ThemeTransformComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {
    protected val frameCount: Int
        get() = themeModel.videoInfoList.size

    protected val totalDuration: Long
        get() = themeModel.startTime

    protected val duration: Long
        get() = themeModel.duration
}
