package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.data.MediaClip

/**
 * Gives subclasses the current clip list, read again from the model on each access.
 */
open class ThemeInfoComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel) {
    protected val videoInfoList: List<MediaClip>
        get() = themeModel.videoInfoList
}
