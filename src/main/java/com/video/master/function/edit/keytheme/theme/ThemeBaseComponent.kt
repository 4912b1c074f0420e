/*
 * Subclasses ThemeComponent without adding members, passing the theme id and model through
 * unchanged.
 */
package com.video.master.function.edit.keytheme.theme

open class ThemeBaseComponent(themeId: Int, themeModel: ThemeModel) : ThemeComponent(themeId, themeModel)
