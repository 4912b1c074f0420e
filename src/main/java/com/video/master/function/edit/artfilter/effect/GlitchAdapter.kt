/*
 * Adapts a GlitchType enum constant that always counts as downloaded, with no cover and no
 * adjustable intensity.
 */
package com.video.master.function.edit.artfilter.effect

import com.video.master.ad.data.RewardItem2
import com.video.master.application.WowApplication
import com.video.master.function.TrackedFunction
import com.video.master.function.edit.glitch.data.GlitchType
import com.video.master.function.edit.glitch.GlitchRewardUnlock
import com.video.master.function.magicvideo.entity.MagicViewStatus

class GlitchAdapter(private val glitch: GlitchType) : EffectDataAdapter {

    override val viewStatus: MagicViewStatus = MagicViewStatus()
    /**
     * One reward-unlock object per adapter, built from this glitch.
     */
    private val glitchRewardUnlock: RewardItem2 = GlitchRewardUnlock(glitch)

    /**
     * Selection is kept in the adapter, not on the shared enum constant, so each adapter starts
     * unselected.
     */
    override var isSelected: Boolean = false

    override val id: String
        get() = glitch.id.toString()

    override val function: TrackedFunction?
        get() = glitch.function

    override val isNeedPay: Boolean
        get() = glitch.isPremium

    /**
     * Resolved through the application context on each read.
     */
    override val name: String
        get() = WowApplication.getAppContext().getString(glitch.nameRes)

    override val isDownloaded: Boolean
        get() = true

    override val coverUrl: String
        get() = ""

    override val isIntensityAdjustable: Boolean
        get() = false

    /**
     * Always 0, and writes are ignored, matching isIntensityAdjustable being false.
     */
    override var intensity: Float
        get() = 0f
        set(value) {
        }

    override val adData: RewardItem2
        get() = glitchRewardUnlock

}
