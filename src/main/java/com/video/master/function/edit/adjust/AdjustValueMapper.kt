/*
 * Turns a slider progress into a filter value. The type's full range is first narrowed to the part
 * between trimLower and trimUpper, which are fractions of that range. The progress then picks a
 * point inside the narrowed range, measured either from its middle or from its lower end.
 */
package com.video.master.function.edit.adjust

import com.video.master.function.edit.data.AdjustType
import com.video.master.utils.log.DebugLog

class AdjustValueMapper(private val adjustType: AdjustType) {

    fun mapToValue(progress: Float): Float {
        val valueRange = adjustType.valueUpper - adjustType.valueLower
        val trimValueLower = adjustType.valueLower + valueRange * adjustType.trimLower
        val trimValueUpper = adjustType.valueLower + valueRange * adjustType.trimUpper

        val currentValue: Float = when (adjustType.progressType) {
            // With range 0..2 and trims 0.25..0.75, the narrowed range is 0.5..1.5. FROM_HALF with
            // progress 0 gives 0.5 + 1 * 0.5 = 1.0, the middle, and progress -0.5 or 0.5 reaches
            // the ends. FROM_ZERO reaches the ends at 0 and 1.
            SeekbarType.FROM_HALF -> trimValueLower + (trimValueUpper - trimValueLower) * (progress + 0.5f)
            SeekbarType.FROM_ZERO -> trimValueLower + (trimValueUpper - trimValueLower) * progress
        }

        DebugLog.debug(
            "BaseAdjustAdapter",
            "AdjustType = ${adjustType.name}, valueLower = ${adjustType.valueLower}, valueUpper = ${adjustType.valueUpper}, trimLower = ${adjustType.trimLower}, trimUpper = ${adjustType.trimUpper}, trimValueLower = ${trimValueLower}, trimValueUpper = ${trimValueUpper}, currentValue = ${currentValue}"
        )

        return currentValue
    }
}
