/*
 * A shared view of a selectable effect, whatever its source type, that gives callers its id, name,
 * cover, payment and reward data, download state and adjustable intensity.
 */
package com.video.master.function.edit.artfilter.effect

import com.video.master.ad.data.RewardItem2
import com.video.master.function.TrackedFunction
import com.video.master.function.magicvideo.entity.MagicViewStatus

interface EffectDataAdapter {

    var isSelected: Boolean

    val id: String

    val isDownloaded: Boolean

    val function: TrackedFunction?

    val isNeedPay: Boolean

    val isIntensityAdjustable: Boolean

    var intensity: Float

    val name: String

    /**
     * 缩略图的 Url
     */
    val coverUrl: String

    /**
     * 参数 RewardItem2, 可以是预设的广告解锁, 或者自定义
     */
    val adData: RewardItem2

    val viewStatus: MagicViewStatus

}
