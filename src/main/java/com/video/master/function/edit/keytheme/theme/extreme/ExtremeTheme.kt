/*
 * Ties the extreme theme together: each factory builds one component from the same themeId and
 * ThemeModel. ExtremeMixedFilterTheme supplies the frame effects, ExtremeVideoFilterTheme the time
 * filters, StartTheme the picture group and EndTheme the transform.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.ThemeComponentSet
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeFilterGroup
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.ThemeTransformComponent

/**
 * 极致主题：创建各效果组件
 */
class ExtremeTheme(theme: ThemeModel) : ThemeComponentSet(18552, theme) {


    /**
     * Each call returns a new instance, so no component state carries over from an earlier call.
     */
    override fun createEffectInfo(): ThemeFrameComponent {
        return ExtremeMixedFilterTheme(themeId, themeModel)
    }

    override fun createTimeComponent(): ThemeFilterComponent {
        return ExtremeVideoFilterTheme(themeId, themeModel)
    }

    override fun createPictureComponent(): ThemeFilterGroup {
        return StartTheme(themeId, themeModel)
    }

    override fun createTransformComponent(): ThemeTransformComponent {
        return EndTheme(themeId, themeModel)
    }
}
