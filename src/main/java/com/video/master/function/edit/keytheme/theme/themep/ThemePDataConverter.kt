package com.video.master.function.edit.keytheme.theme.themep

import com.video.master.function.edit.data.MediaClip
import com.video.master.function.edit.keytheme.theme.ThemeDataConverter

/**
 * Clips of theme P: this build holds none of this theme's own timing, so the clips go
 * through the shared preparation (photos cut to their slot, kinds marked) unchanged otherwise.
 */
class ThemePDataConverter : ThemeDataConverter {
    override fun convertEditInfo(editInfoList: List<MediaClip>): List<MediaClip> = prepareEditInfo(editInfoList)
}
