/*
 * Tracks which reward items the user has unlocked. An UNLOCK_ONLY_ONCE item is kept in an
 * in-memory list until `clearUnlocks` or process end. An UNLOCK_WHOLE_DAY item stores a timestamp
 * in `SpUtils`, and it counts as unlocked while `RecentTimeChecker` sees it within the last day.
 * Group items are checked and marked by recursing into their members. A daily reward from
 * `RewardState` unlocks everything.
 */
package com.video.master.reward.unlock

import com.video.adsdk.util.AdKit
import com.video.master.ad.data.GroupRewardItem
import com.video.master.ad.data.RewardItem2
import com.video.master.ad.data.RewardUnlockType
import com.video.master.reward.RewardState
import com.video.master.utils.SpUtils
import com.video.master.utils.time.RecentTimeChecker
import com.video.master.function.edit.GlobalRewardInnerAdManager

object RewardUnlockManager {

    /**
     * Example: unlock key "abc" becomes "reward_ad_unlock_abc"; both the stored timestamp and the
     * in-memory list use this form.
     */
    private fun buildUnlockKey(key: String) = "reward_ad_unlock_$key"

    /**
     * Held only in memory, so once-only unlocks are lost when the process ends.
     */
    private val unlockedKeys = mutableListOf<String>()

    /** Preloads the reward ad that unlocks content. */
    fun loadReward() {
        GlobalRewardInnerAdManager.loadRewardAdIfNeeded()
    }

    fun clearUnlocks(){
        unlockedKeys.clear()
    }

    /**
     * 判断资源是否已经解锁
     */
    fun isUnlocked(rewardTarget: RewardItem2): Boolean {
        // The daily reward returns before any group or per-item check.
        if (RewardState.hasRewardToday()) {
            return true
        }

        // A group counts as unlocked only if every member does; an empty group returns true.
        if (rewardTarget is GroupRewardItem) {
            rewardTarget.rewardItems.forEach {
                val isUnlocked = isUnlocked(it)
                if (!isUnlocked) {
                    return false
                }
            }

            return true
        } else {
            val unlockKey = rewardTarget.convertUnlockKey()
            // A key never stored reads as 0, which is passed to the last-day check.
            val lastValue = SpUtils.getLong(buildUnlockKey(unlockKey), 0)
            val isLastDay =
                RecentTimeChecker.isWithinLastDay(lastValue)

            if (isLastDay) {
                AdKit.logDebug("判断资源:$unlockKey 24小时内已解锁")
                return true
            } else {
                // The in-memory list is consulted only after the stored timestamp fails the
                // last-day check.
                if (unlockedKeys.contains(buildUnlockKey(unlockKey))) {
                    AdKit.logDebug("判断资源:$unlockKey 本次已解锁")
                    return true
                }

                AdKit.logDebug("判断资源:$unlockKey 未解锁")
                return false
            }
        }
    }

    /**
     * 解锁资源
     */
    fun markUnlocked(rewardTarget: RewardItem2) {
        if (rewardTarget is GroupRewardItem) {
            rewardTarget.rewardItems.forEach {
                // A group's members are marked individually, and the group's own status is derived
                // from them.
                markUnlocked(it)
            }
        } else {
            val unlockKey = rewardTarget.convertUnlockKey()
            val unlockType = rewardTarget.getUnlockType()
            AdKit.logDebug("解锁单个资源:$unlockKey, 解锁类型:$unlockType")
            // Unlock types other than these two record nothing.
            if (unlockType == RewardUnlockType.UNLOCK_ONLY_ONCE) {
                unlockedKeys.add(buildUnlockKey(unlockKey))
            } else if (unlockType == RewardUnlockType.UNLOCK_WHOLE_DAY) {
                SpUtils.putLong(buildUnlockKey(unlockKey), System.currentTimeMillis())
            }
        }
    }
}
