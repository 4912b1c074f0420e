package com.video.master.function.edit.keytheme.theme

/**
 * 变换组件
 */
open class ThemeTransformComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {
    protected fun getFrameCount(): Int {
        return themeModel.videoInfoList.size
    }

    /**
     * Returns themeModel.startTime as the total.
     */
    protected fun getTotalDuration(): Long {
        return themeModel.startTime
    }
}
