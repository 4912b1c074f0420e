/*
 * Builds the six theme components from themeId and themeModel through overridable factories. Only
 * the effect component has no default. The factories run inside this constructor, before any
 * subclass properties are initialised, so an override should rely only on themeId and themeModel.
 */
package com.video.master.function.edit.keytheme.theme

/**
 * 主题组件集合。有默认构造，省去每个主题去构造
 *
 * @property themeId 主题ID
 * @property themeModel 数据
 */
abstract class ThemeComponentSet(val themeId: Int, val themeModel: ThemeModel){
    val pictureComponent = createPictureComponent()
    val effectComponent = createEffectInfo()
    val timeComponent = createTimeComponent()
    val layerComponent = createLayerComponent()
    val scaleComponent = createScaleComponent()
    val transformComponent = createTransformComponent()

    init {
        listOf(
            pictureComponent,
            effectComponent,
            timeComponent,
            layerComponent,
            scaleComponent,
            transformComponent
        )
    }

    protected open fun createTransformComponent(): ThemeTransformComponent {
        return ThemeTransformComponent(themeId,themeModel)
    }

    protected open fun createPictureComponent(): ThemeFilterGroup {
        return ThemeFilterGroup(themeId,themeModel)
    }

    protected open fun createTimeComponent(): ThemeFilterComponent {
        return ThemeFilterComponent(themeId,themeModel)
    }

    protected open fun createLayerComponent(): ThemeInfoComponent {
        return ThemeInfoComponent(themeId,themeModel)
    }

    protected open fun createScaleComponent(): ThemeBaseComponent {
        return ThemeBaseComponent(themeId,themeModel)
    }

    protected abstract fun createEffectInfo(): ThemeFrameComponent
}
