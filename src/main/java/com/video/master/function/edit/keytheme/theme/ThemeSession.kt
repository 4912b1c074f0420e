/*
 * Holds a theme's data converter and component set, plus a DefaultThemeSession built from the same
 * themeModel. currentProvider starts as the theme's own set and can only be reassigned inside this
 * class.
 */
package com.video.master.function.edit.keytheme.theme

open class ThemeSession(val themeId: Int, val themeDataConverter: ThemeDataConverter,effectProvider: ThemeComponentSet) {

    var currentProvider = effectProvider //当前使用的provider
        private set
    private val effectProvider = effectProvider //主题对应的provider
    private val defaultSession: ThemeComponentSet = DefaultThemeSession(themeId, effectProvider.themeModel)
}
