/*
 * Adapts a FilterBean: selection, intensity, id, pro flag and local flag come from the bean, while
 * the cover URL is always empty.
 */
package com.video.master.function.edit.artfilter.effect

import com.video.master.ad.data.RewardItem2
import com.video.master.function.TrackedFunction
import com.video.master.function.magicvideo.entity.MagicViewStatus
import com.video.master.image.filter.FilterBean

class FilterBeanAdapter(private val filterBean: FilterBean) : EffectDataAdapter {
    /**
     * Each adapter gets a new status object, which follows the bean only through the isSelected
     * setter.
     */
    override val viewStatus: MagicViewStatus = MagicViewStatus()

    override var isSelected: Boolean
        get() {
            return filterBean.isSelected
        }
        set(value) {
            filterBean.isSelected = value
            viewStatus.isChecked = value
        }

    override val id: String
        get() = filterBean.filterId.toString()

    override val isDownloaded: Boolean
        get() = filterBean.isLocal

    override val function: TrackedFunction?
        get() = filterBean.effect

    override val isNeedPay: Boolean
        get() = filterBean.isPro

    /**
     * Reports adjustable only when offset and scale differ; equal values give false.
     */
    override val isIntensityAdjustable: Boolean
        get() = filterBean.offset != filterBean.scale

    override var intensity: Float
        get() = filterBean.intensity
        set(value) {
            filterBean.intensity = value
        }

    override val name: String
        get() = filterBean.name

    override val coverUrl: String
        get() = ""

    /**
     * The bean itself serves as the reward data.
     */
    override val adData: RewardItem2
        get() = filterBean
}
