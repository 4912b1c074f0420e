package com.video.master.function.edit

import com.video.master.ad.data.RewardItem2
import com.video.master.statistics.StatisticsTools

/**
 * Statistics of the editor's reward unlocks.
 */
object EditRewardStatistics {

    /**
     * A tap on a locked item that a reward video can unlock, by the item's reward type.
     */
    fun uploadUnlockClick(item: RewardItem2) {
        StatisticsTools.uploadEventField("c000_edit_reward_unlock_click", item.getRewardType())
    }
}
