/*
 * Builds the frame-effect filter list for the extreme theme in two passes. First it clears the
 * inherited filterList and fills it with a fixed layout of 17 empty filters. Then, for each clip,
 * a helper chosen by the clip's themeType adds layers or time ranges to slots it reaches by index.
 * For example, DoublePicOneLayer casts slots 9 and 16 to GPUImageFactory and slots 10 and 15 to
 * AnimatedTextureFilter. Only after every clip is handled does the backward pass drop unused
 * slots, so removal must stay after the loop.
 */
package com.video.master.function.edit.keytheme.theme.extreme

import com.video.master.application.WowApplication
import com.video.master.function.edit.keytheme.theme.KeyThemeFunctionType
import com.video.master.function.edit.keytheme.theme.ThemeFrameComponent
import com.video.master.function.edit.keytheme.theme.ThemeModel
import com.video.master.function.edit.keytheme.theme.extreme.numbers.DoubleBorderTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.DoublePicOneLayer
import com.video.master.function.edit.keytheme.theme.extreme.numbers.LayeredZoomTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.NumberTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.SingleBorderTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.SpinLinesTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.TextureTheme
import com.video.master.function.edit.keytheme.theme.extreme.numbers.TranslationTheme
import com.video.master.gpuimage.filter.AnimatedTextureFilter
import com.video.master.gpuimage.filter.BitmapFilter
import com.video.master.gpuimage.filter.CloneFilter
import com.video.master.gpuimage.filter.GPUImageFactory
import com.video.master.gpuimage.filter.ImageFilter
import com.video.master.gpuimage.filter.OesAnimatedFilter
import com.video.master.gpuimage.filter.animation.CropRect
import com.video.master.image.filter.FilterManager

class ExtremeMixedFilterTheme(themeId: Int, theme: ThemeModel) :
    ThemeFrameComponent(themeId, theme) {

    override fun defaultEffects(): List<ImageFilter> {
        val animatedWithAlpha = filterList
        // The clear() makes each call rebuild from scratch; without it a second call would append
        // a new layout after the old one, and every helper index would point into the old one.
        // Slot layout: 0 OES animated, 1 animated texture, 2 factory, 3 and 4 clone filters, 5
        // factory, 6 to 8 bitmap filters, 9 factory, 10 to 15 animated texture, 16 factory.
        animatedWithAlpha.clear()
        animatedWithAlpha.add(OesAnimatedFilter())
        animatedWithAlpha.add(AnimatedTextureFilter())
        animatedWithAlpha.add(GPUImageFactory())
        // The clone filters at slots 3 and 4 differ only in their first two flags.
        val mso = CloneFilter(false, true, 2)
        mso.setTimeRange(-1, -1)
        animatedWithAlpha.add(mso)
        val co = CloneFilter(true, false, 2)
        co.setTimeRange(-1, -1)
        animatedWithAlpha.add(co)
        animatedWithAlpha.add(GPUImageFactory())
        val bf = FilterManager.createBitmapFilter(WowApplication.getApplication(), 15) //Black
        val bf2 =
            FilterManager.createBitmapFilter(WowApplication.getApplication(), 15) //Black
        val bf3 =
            FilterManager.createBitmapFilter(WowApplication.getApplication(), 15) //Black
        // bf2 and bf3 differ from bf only in their crop. cr2 narrows the second pair of CropRect
        // values to 0 to 0.5, and cr3 narrows the first pair; bf is given no crop here.
        val cr2 = CropRect(0f, 1f, 0f, 0.5f)
        val cr3 = CropRect(0f, 0.5f, 0f, 1f)
        bf2.cropRect = cr2
        bf3.cropRect = cr3
        bf.setTimeRange(-1, -1)
        bf2.setTimeRange(-1, -1)
        bf3.setTimeRange(-1, -1)
        animatedWithAlpha.add(bf)
        animatedWithAlpha.add(bf2)
        animatedWithAlpha.add(bf3)

        animatedWithAlpha.add(GPUImageFactory())
        // leftLayer (slot 10) and rightLayer (slot 11) are plain local names; helpers reach every
        // slot only by index, and DoublePicOneLayer puts a cropped full video into slot 10.
        val leftLayer = AnimatedTextureFilter()
        animatedWithAlpha.add(leftLayer)
        val rightLayer = AnimatedTextureFilter()
        animatedWithAlpha.add(rightLayer)
        // gi is reassigned so that slots 12 to 15 each get their own new AnimatedTextureFilter;
        // slot 15 is where DoublePicOneLayer puts its scaled child video.
        var gi = AnimatedTextureFilter()
        animatedWithAlpha.add(gi)
        gi = AnimatedTextureFilter()
        animatedWithAlpha.add(gi)
        gi = AnimatedTextureFilter()
        animatedWithAlpha.add(gi)
        gi = AnimatedTextureFilter()
        animatedWithAlpha.add(gi)
        // Slot 16, the last entry, makes 17 slots numbered 0 to 16.
        animatedWithAlpha.add(GPUImageFactory())

        // j indexes videoInfoList and is passed to each helper along with a fresh copy of
        // themeModel.videoInfoList, so adding to or removing from that copy leaves the model's
        // list unchanged. A new helper object is built for each clip, and clips of unlisted types
        // add nothing. ExtremeVideoFilterTheme handles the two video types too, calling apply and
        // buildNumberStickers instead of applyOverlay and applyNumberOverlay.
        for (j in videoInfoList.indices) {
            when (videoInfoList[j].themeType) {
                KeyThemeFunctionType.ExtremeVideoFunctionOne -> {

                    val `func2` =
                        TranslationTheme(themeId, height2, width2)
                    `func2`.applyOverlay(animatedWithAlpha, themeModel.videoInfoList.toList(), j)
                }

                KeyThemeFunctionType.ExtremeVideoFunctionTwo -> {
                    // NumberTheme is the only helper here that gets a mutable copy.
                    val nuTheme = NumberTheme(themeId, height2, width2)
                    nuTheme.applyNumberOverlay(animatedWithAlpha, themeModel.videoInfoList.toMutableList(), j)
                }

                KeyThemeFunctionType.ExtremePicFunctionOne -> {
                    val `singelBorderTheme` = SingleBorderTheme(themeId, height2, width2)

                    `singelBorderTheme`.apply(animatedWithAlpha, themeModel.videoInfoList.toList(), j)

                }

                KeyThemeFunctionType.ExtremePicFunctionTwo -> {
                    val `textureTheme` = TextureTheme(themeId, height2, width2)
                    `textureTheme`.apply(animatedWithAlpha, themeModel.videoInfoList.toList(), j)

                }

                KeyThemeFunctionType.ExtremePicFunctionThree -> {


                    val `layeredZoomTheme` = LayeredZoomTheme(themeId, height2, width2)
                    `layeredZoomTheme`.apply(animatedWithAlpha, themeModel.videoInfoList.toList(), j)


                }

                KeyThemeFunctionType.ExtremePicFunctionFour -> {
                    val `spinLinesTheme` = SpinLinesTheme(themeId, height2, width2)
                    `spinLinesTheme`.apply(animatedWithAlpha, themeModel.videoInfoList.toList(), j)

                }

                KeyThemeFunctionType.ExtremeDoublePicFunctionOne -> {
                    val `doublePicOneLayer` = DoublePicOneLayer(themeId, height2, width2)
                    `doublePicOneLayer`.addDoublePicLayers(animatedWithAlpha, themeModel.videoInfoList.toList(), j)
                }

                KeyThemeFunctionType.ExtremeDoublePicFunctionTwo -> {
                    val `doubleBorderTheme` = DoubleBorderTheme(themeId, height2, width2)
                    `doubleBorderTheme`.apply(animatedWithAlpha, themeModel.videoInfoList.toList(), j)
                }

                else -> {
                }
            }
        }

        // 移除没有内容的滤镜
        for(j in animatedWithAlpha.size-1 downTo 0){
            // Walking backwards means a removal only shifts entries already visited. Clone and
            // bitmap filters are dropped while no clip has given them a time range (they keep the
            // -1, -1 set above), the others when they have no layers. After this, positions no longer match the slot layout.
            var filter = animatedWithAlpha[j]
            // A filter of none of these five types is always kept.
            if(filter is OesAnimatedFilter){
               if(filter.layers.isEmpty()){
                   animatedWithAlpha.remove(filter)
               }
            }else if(filter is AnimatedTextureFilter){
                if(filter.layers.isEmpty()){
                    animatedWithAlpha.remove(filter)
                }
            }else if(filter is GPUImageFactory){
                if(filter.layers.isEmpty()){
                    animatedWithAlpha.remove(filter)
                }
            }else if(filter is CloneFilter){
                if(filter.startTime == -1L && filter.endTime == -1L){
                    animatedWithAlpha.remove(filter)
                }
            }else if(filter is BitmapFilter){
                if(filter.startTime == -1L && filter.endTime == -1L){
                    animatedWithAlpha.remove(filter)
                }
            }
        }
        // This returns the filterList field itself, so a caller still holding it will see the next
        // call's clear() and rebuild.
        return animatedWithAlpha
    }
}
