package com.video.master.function.edit.keytheme.theme.themeo

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel

/**
 * Theme O: this build holds none of this theme's own effects, so it shows the clips with
 * the shared frame component and the default components of a theme.
 */
class ThemeOTheme(themeModel: ThemeModel) : ThemeComponentSet(18835, themeModel) {
    override fun createEffectInfo(): ThemeFrameComponent = ThemeFrameComponent(themeId, themeModel)
}
