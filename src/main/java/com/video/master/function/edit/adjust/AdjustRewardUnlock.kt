/*
 * Describes the reward for the edit adjust feature. There is one shared instance with unlock type
 * UNLOCK_WHOLE_DAY, key edit_adjust_function and reward type edit_adjust.
 */
package com.video.master.function.edit.adjust

import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType

class AdjustRewardUnlock : RewardItem2 {

    companion object {
        private val instance = AdjustRewardUnlock()

        @JvmStatic
        fun getInstance(): AdjustRewardUnlock {
            return instance
        }
    }

    override fun getUnlockType(): RewardUnlockType {
        return RewardUnlockType.UNLOCK_WHOLE_DAY
    }

    override fun convertUnlockKey(): String {
        return "edit_adjust_function"
    }

    override fun getRewardType(): String {
        return "edit_adjust"
    }
}
