/*
 * Shows an effect clip on the track with a fixed background color and a settings icon. Its title
 * is the effect's name and its subtext is the effect's intensity as a whole percentage.
 */
package com.video.master.function.track.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import com.video.master.R
import com.video.master.function.edit.artfilter.effect.EffectItem

class TrackEditEffectSlider : TrackEditCommonTitleSlider<EffectItem?> {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override val backgroundColor: Int
        get() = Color.parseColor("#E6854D")

    /**
     * The drawable is loaded again on each read; the base class reads it in its constructor, in
     * onMeasure and in setDataWrapper.
     */
    override val iconDrawable: Drawable?
        get() = ResourcesCompat.getDrawable(resources, R.drawable.ic_edit_slider_setting, null)

    override val subText: String?
        get() {
            // Example: an adjustable intensity of 0.755 becomes 75.5, which toInt truncates to 75,
            // shown as "75%". Non-adjustable effects show "100%", and so does a missing intensity
            // through the null fallback.
            val value = if (getDataWrapper()?.data?.isIntensityAdjustable == true) {
                (getDataWrapper()?.data?.intensity?.times(100))?.toInt()
            } else {
                100
            }
            return String.format("%d%%", value ?: 100)
        }

    /**
     * With no wrapper or data the title is empty rather than null.
     */
    override val titleText: String?
        get() = getDataWrapper()?.data?.name ?: ""

}
