/*
 * A component set that swaps in ThemeLayoutComponent as its effect component and keeps every other
 * default.
 */
package com.video.master.function.edit.keytheme.theme

// 主题会话默认使用的组件集合
class DefaultThemeSession(themeId: Int, themeModel: ThemeModel) : ThemeComponentSet(themeId, themeModel) {
    override fun createEffectInfo(): ThemeFrameComponent = ThemeLayoutComponent(themeId, themeModel)

}
