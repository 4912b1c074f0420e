/*
 * Supplies the Christmas theme's five components to ThemeComponentSet under theme id 18703, with
 * one Christmas class per slot.
 */
package com.video.master.function.edit.keytheme.theme.christmas

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeInfoComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent

class ChristmasThemeFactory(themeModel: ThemeModel) : ThemeComponentSet(18703, themeModel) {
    /**
     * Each factory method builds a new component from the same themeId and themeModel.
     * ChristmasPictureTheme fills the effect-info slot, and ChristmasTitleTheme fills the picture
     * slot.
     */
    override fun createPictureComponent(): ThemeFilterGroup = ChristmasTitleTheme(themeId, themeModel)
    override fun createEffectInfo(): ThemeFrameComponent = ChristmasPictureTheme(themeId, themeModel)
    override fun createTimeComponent(): ThemeFilterComponent = ChristmasPVDecorate(themeId, themeModel)
    override fun createTransformComponent(): ThemeTransformComponent = ChristmasFadeHaloDecorate(themeId, themeModel)
    override fun createLayerComponent(): ThemeInfoComponent = ChristmasFadeTrackBuilder(themeId, themeModel)
}
