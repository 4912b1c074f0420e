/*
 * Decides whether gated content needs user action and opens the matching screen.
 * `checkRewardStatus` returns 2 when nothing is needed and 1 when a reward-ad guide should be
 * shown. `showRewardGuide` stores the target as the pending reward in `GlobalRewardInnerAdManager`
 * before launching `RewardGuideActivity`. `requestRewardUnlock` later reads that pending reward
 * back and re-checks it.
 */
package com.video.master.reward.unlock

import android.app.Activity
import com.video.master.ad.data.RewardItem2
import com.video.master.ad.view.RewardGuideActivity
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.data.SubscribeEntrance
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.subscribe.ui.SubscribeActivity
import java.util.Objects

object RewardGate {

    /**
     * 获取奖励状态
     */
    fun getRewardStatus(rewardTarget: RewardItem2?): Int {
        return checkRewardStatus(rewardTarget, ignoreSubStyle = false, strict = true)
    }

    /**
     * 检查奖励状态
     * @param rewardTarget 奖励目标
     * @param ignoreSubStyle 是否忽略订阅样式
     * @param strict 是否使用严格判断
     * @return 奖励状态 0:直接跳转购买页 1:显示广告引导 2:无需其他操作
     */
    fun checkRewardStatus(
        rewardTarget: RewardItem2?,
        ignoreSubStyle: Boolean = false,
        strict: Boolean = true
    ): Int {
        // Checks run in a fixed order: null target, subscribe style, purchase, then per-item
        // unlock; the first that passes returns 2.
        if (rewardTarget == null) {
            return 2
        }

        // Passing `ignoreSubStyle` skips this early exit, so the purchase and unlock checks still
        // apply.
        if (!ignoreSubStyle && SubscribeOppManager.isSubscribeStyleEnabled()) {
            return 2
        }

        if (PayManager.isPurchased()) {
            return 2
        }

        // The paths in this method return only 1 or 2.
        return if (RewardUnlockManager.isUnlocked(rewardTarget)) {
            2
        } else {
            1
        }
    }

    fun showRewardGuide(
        activity: Activity,
        rewardTarget: RewardItem2,
        subEntrance: SubscribeEntrance,
        displayStyle: Int = 0
    ) {
        // The pending reward is stored even when the guide is already in front, so the open guide
        // picks up the latest target.
        GlobalRewardInnerAdManager.setPendingReward(rewardTarget)
        val isRewardGuideActivityInForeground = RewardGuideActivity.isActive()
        if (!isRewardGuideActivityInForeground) {
            RewardGuideActivity.start(activity, displayStyle, subEntrance)
        }
    }

    fun requestRewardUnlock(activity: Activity, subEntrance: SubscribeEntrance): Int {
        val pendingReward = GlobalRewardInnerAdManager.pendingReward
        val rewardStatus = getRewardStatus(pendingReward)
        if (rewardStatus == 1) {
            // Status 1 is only reached with a non-null target, because a null pending reward
            // returns 2 earlier, so `!!` holds here.
            showRewardGuide(activity, pendingReward!!, subEntrance)
        }
        return rewardStatus
    }

    /**
     * Returns true when a subscription page or guide was opened, and false when the status says
     * nothing is needed; a null target goes straight to the subscription page.
     */
    fun openUnlockFlow(
        activity: Activity,
        subEntrance: SubscribeEntrance,
        rewardTarget: RewardItem2?,
        ignoreSubStyle: Boolean,
        displayStyle: Int
    ): Boolean {
        if (rewardTarget == null) {
            SubscribeActivity.start(activity, subEntrance)
            return true
        }
        val rewardStatus = checkRewardStatus(rewardTarget, ignoreSubStyle)
        when (rewardStatus) {
            0 -> SubscribeActivity.start(activity, subEntrance)
            1 -> showRewardGuide(activity, Objects.requireNonNull(rewardTarget), subEntrance, displayStyle)
            else -> return false
        }
        return true
    }


}
