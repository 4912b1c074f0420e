/*
 * Keeps a value and an enabled flag for each AdjustType in a map. The map is filled with all ten
 * types at construction and refilled with new entries on reset. setValue changes an entry in
 * place.
 */
package com.video.master.function.edit.data

import java.util.HashMap

/**
 * 调整业务类中的值保存
 */
class AdjustValueStore {
    val adjustValues = HashMap<AdjustType, AdjustValue>()

    init {
        adjustValues[AdjustType.Brightness] = AdjustValue()
        adjustValues[AdjustType.Contrast] = AdjustValue()
        adjustValues[AdjustType.Warmth] = AdjustValue()
        adjustValues[AdjustType.Saturation] = AdjustValue()
        adjustValues[AdjustType.Highlights] = AdjustValue()
        adjustValues[AdjustType.Shadows] = AdjustValue()
        adjustValues[AdjustType.Hue] = AdjustValue()
        adjustValues[AdjustType.Vignette] = AdjustValue()
        adjustValues[AdjustType.Sharpen] = AdjustValue()
        adjustValues[AdjustType.Fade] = AdjustValue()
    }

    inner class AdjustValue(
        var value: Float = 0f,
        var enabled: Boolean = false
    )

    /**
     * Puts in new objects instead of zeroing the old ones, so an AdjustValue that a caller fetched
     * before the reset keeps its old value and is no longer the one in the map.
     */
    fun resetAdjustValues() {
        adjustValues[AdjustType.Brightness] = AdjustValue()
        adjustValues[AdjustType.Contrast] = AdjustValue()
        adjustValues[AdjustType.Warmth] = AdjustValue()
        adjustValues[AdjustType.Saturation] = AdjustValue()
        adjustValues[AdjustType.Highlights] = AdjustValue()
        adjustValues[AdjustType.Shadows] = AdjustValue()
        adjustValues[AdjustType.Hue] = AdjustValue()
        adjustValues[AdjustType.Vignette] = AdjustValue()
        adjustValues[AdjustType.Sharpen] = AdjustValue()
        adjustValues[AdjustType.Fade] = AdjustValue()
    }

    fun setValue(adjustType: AdjustType, value: Float) {
        // The !! relies on the map holding every type that gets passed in.
        val adjustValue = adjustValues[adjustType]!!
        adjustValue.value = value
        // A value of zero counts as off: setValue(Hue, 0f) stores 0 and sets enabled to false,
        // while 0.2f sets it to true.
        adjustValue.enabled = value != 0f
    }
}
