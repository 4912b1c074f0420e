/*
 * Represents a glitch as a reward item unlocked for a whole day, with an unlock key made from the
 * fixed prefix and the glitch id.
 */
package com.video.master.function.edit.glitch

import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType
import com.video.master.function.edit.glitch.data.GlitchType

class GlitchRewardUnlock(private val glitch: GlitchType) : RewardItem2 {
    override fun getUnlockType(): RewardUnlockType {
        return RewardUnlockType.UNLOCK_WHOLE_DAY
    }

    override fun getRewardType(): String {
        return "edit_glitch"
    }

    override fun convertUnlockKey(): String {
        return "edit_glitch_" + glitch.id
    }

}
