package com.video.master.function.edit.keytheme.theme.memories

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent

/**
 * Memories theme component set, composing four components:
 *  - EndHaloTheme: halo overlay + fade-out
 *  - MemoriesMainTheme: background color + ornaments + title text
 *  - MemoriesPV: effect info component
 *  - GentleFilterTheme: gentle filter (0 - startTime-3s)
 */
class MemoriesTheme(themeModel: ThemeModel) : ThemeComponentSet(
    themeId = 18551,
    themeModel = themeModel
) {
    /**
     * Each factory fills one component slot. All of them share this set's themeId and themeModel.
     */
    override fun createTransformComponent(): ThemeTransformComponent = EndHaloTheme(themeId, themeModel)
    override fun createPictureComponent(): ThemeFilterGroup = MemoriesMainTheme(themeId, themeModel)
    override fun createEffectInfo(): ThemeFrameComponent = MemoriesPV(themeId, themeModel)
    override fun createTimeComponent(): ThemeFilterComponent = GentleFilterTheme(themeId, themeModel)
}
