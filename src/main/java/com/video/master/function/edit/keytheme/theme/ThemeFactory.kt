/*
 * Maps a numeric theme id to a ThemeSession that bundles that id with a matching data converter
 * and theme object. The caller supplies the output size, start time and start text once. Each
 * branch copies them into a new ThemeModel, so no two sessions share model state. Within the
 * model, only its duration field differs from theme to theme, and each branch fixes that value.
 * Ids that are not listed stop creation with an error instead of falling back to a default theme.
 */
package com.video.master.function.edit.keytheme.theme

import com.video.master.function.edit.keytheme.theme.christmas.ChristmasDataConverter
import com.video.master.function.edit.keytheme.theme.christmas.ChristmasThemeFactory
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeDataConverter
import com.video.master.function.edit.keytheme.theme.extreme.ExtremeTheme
import com.video.master.function.edit.keytheme.theme.memories.MemoriesTheme
import com.video.master.function.edit.keytheme.theme.memories.ThemeFunctionAssigner
import com.video.master.function.edit.keytheme.theme.themeo.ThemeODataConverter
import com.video.master.function.edit.keytheme.theme.themeo.ThemeOTheme
import com.video.master.function.edit.keytheme.theme.themep.ThemePDataConverter
import com.video.master.function.edit.keytheme.theme.themep.ThemePTheme
import com.video.master.function.edit.keytheme.theme.themeq.ThemeQDataConverter
import com.video.master.function.edit.keytheme.theme.themeq.ThemeQTheme
import com.video.master.function.edit.keytheme.theme.themer.ThemeRDataConverter
import com.video.master.function.edit.keytheme.theme.themer.ThemeRTheme
import com.video.master.function.edit.keytheme.theme.themes.ThemeSDataConverter
import com.video.master.function.edit.keytheme.theme.themes.ThemeSTheme
import com.video.master.function.edit.keytheme.shorttheme.punk.PunkTheme
import com.video.master.function.edit.keytheme.shorttheme.punk.PunkThemeDataConverter
import com.video.master.function.edit.keytheme.shorttheme.theme1.ShortTheme1Template
import com.video.master.function.edit.keytheme.shorttheme.theme1.ThemeClipAdjuster
import com.video.master.function.edit.keytheme.shorttheme.theme2.ShortTheme2Adjuster
import com.video.master.function.edit.keytheme.shorttheme.theme2.ShortTheme2Template
import com.video.master.function.edit.keytheme.shorttheme.theme3.ClipDurationAdjuster
import com.video.master.function.edit.keytheme.shorttheme.theme3.Theme3Builder
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4ClipExtender
import com.video.master.function.edit.keytheme.shorttheme.theme4.ShortTheme4RendererFactory

/**
 * Has no instance state, so all use goes through the static create.
 */
class ThemeFactory {
    companion object {

        // Pairs each theme id with its data converter and its theme renderer.
        @JvmStatic
        fun create(themeType: Int, width: Int, height: Int, startOfTime: Long, startText: String): ThemeSession {
            // Branch order does not matter because every case is a distinct constant, so a new id
            // can go anywhere as long as it is not already used. Any id that is not listed reaches
            // the else branch and throws NotImplementedError. That is a Kotlin Error, not an
            // Exception, so catching Exception around create does not intercept it.
            return when (themeType) {
                // The last ThemeModel argument becomes ThemeModel.duration: 2000 here and for
                // 18703 and 18835, 1400 for 21140, and 0 for every other id.
                18551 -> ThemeSession(themeType, ThemeFunctionAssigner(), MemoriesTheme(ThemeModel(width, height, startOfTime, startText, 2000)))
                18552 -> ThemeSession(themeType, ExtremeDataConverter(), ExtremeTheme(ThemeModel(width, height, startOfTime, startText, 0)))
                18703 -> ThemeSession(themeType, ChristmasDataConverter(), ChristmasThemeFactory(ThemeModel(width, height, startOfTime, startText, 2000)))
                18835 -> ThemeSession(themeType, ThemeODataConverter(), ThemeOTheme(ThemeModel(width, height, startOfTime, startText, 2000)))
                19064 -> ThemeSession(themeType, ThemePDataConverter(), ThemePTheme(ThemeModel(width, height, startOfTime, startText, 0)))
                19760 -> ThemeSession(themeType, ThemeSDataConverter(), ThemeSTheme(ThemeModel(width, height, startOfTime, startText, 0)))
                19762 -> ThemeSession(themeType, ThemeQDataConverter(), ThemeQTheme(ThemeModel(width, height, startOfTime, startText, 0)))
                21140 -> ThemeSession(themeType, ThemeRDataConverter(), ThemeRTheme(ThemeModel(width, height, startOfTime, startText, 1400)))
                32594 -> ThemeSession(themeType, PunkThemeDataConverter(), PunkTheme(ThemeModel(width, height, startOfTime, startText, 0)))
                // Ids 21230 through 21233 pair short-theme adjusters with their templates. Note
                // that 21231 maps to the theme3 classes and 21233 to the theme2 classes.
                21230 -> ThemeSession(themeType, ThemeClipAdjuster(), ShortTheme1Template(ThemeModel(width, height, startOfTime, startText, 0)))
                21231 -> ThemeSession(themeType, ClipDurationAdjuster(), Theme3Builder(ThemeModel(width, height, startOfTime, startText, 0)))
                21232 -> ThemeSession(themeType, ShortTheme4ClipExtender(), ShortTheme4RendererFactory(ThemeModel(width, height, startOfTime, startText, 0)))
                21233 -> ThemeSession(themeType, ShortTheme2Adjuster(), ShortTheme2Template(ThemeModel(width, height, startOfTime, startText, 0)))
                else -> throw NotImplementedError()
            }
        }
    }
}
