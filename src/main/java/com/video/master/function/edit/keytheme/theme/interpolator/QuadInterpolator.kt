package com.video.master.function.edit.keytheme.theme.interpolator

import android.view.animation.Interpolator

/**
 * Quadratic ease in and out: starts and ends slowly and is fastest half way, 0.5 at 0.5.
 */
class QuadInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float =
        if (input < 0.5f) 2f * input * input else 1f - (2f - 2f * input) * (2f - 2f * input) / 2f
}
