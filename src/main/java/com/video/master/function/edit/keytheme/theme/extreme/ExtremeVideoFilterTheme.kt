/*
 * Builds the time-component filter list for the extreme theme: a single GPUImageFactory, which
 * TranslationTheme.apply and NumberTheme.buildNumberStickers fill for clips of the two extreme
 * video types. Like ExtremeMixedFilterTheme, it clears and refills the inherited filterList on
 * each call and returns that same object.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeFilterComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.extreme.numbers.NumberTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.TranslationTheme
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter

class ExtremeVideoFilterTheme(themeId: Int, theme: ThemeModel) :
        ThemeFilterComponent(themeId, theme) {

    override fun defaultEffects(): List<ImageFilter> {
        val animatedWithAlpha = filterList
        animatedWithAlpha.clear()
        val encodeFilter = GPUImageFactory()
        animatedWithAlpha.add(encodeFilter)

        // Picture and double-picture clip types add nothing here.
        for (i in videoInfoList.indices) {

            when (videoInfoList[i].themeType) {
                KeyThemeFunctionType.ExtremeVideoFunctionOne -> {
                    TranslationTheme(themeId, height2, width2)
                        .apply(animatedWithAlpha, themeModel.videoInfoList.toList(), i)
                }
                KeyThemeFunctionType.ExtremeVideoFunctionTwo -> {
                    val nuTheme = NumberTheme(themeId, height2, width2)
                    nuTheme.buildNumberStickers(animatedWithAlpha, themeModel.videoInfoList.toMutableList(), i)
                }
                else -> {
                }
            }

        }
        // If no clip added a layer, for example when no clip has a video type, the factory is
        // removed and the returned list is empty.
        if (encodeFilter.layers.size == 0) {
            animatedWithAlpha.remove(encodeFilter)
        }
        return filterList
    }
}
