/*
 * Keeps the single rewarded ad for slot 1006 and turns its reward callback into an unlock.
 * loadRewardAdIfNeeded asks AdCacheManager for the ad. The LOADED event then reaches onAdEvents on
 * the main thread and is stored in rewardAdLiveData, which showRewardAd binds to a view and then
 * clears. Before the ad is watched, a caller sets the pending reward. When the REWARD event
 * arrives, that reward is added to rewardedItems, marked unlocked and posted on the event bus.
 * registerEventBus must run first, or no events reach onAdEvents.
 */
package com.video.master.function.edit

import androidx.annotation.UiThread
import androidx.lifecycle.MutableLiveData
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.view.AdDelegateView
import com.video.master.R
import com.video.master.ad.data.RewardItem2
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.reward.unlock.RewardUnlockManager
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.model.RewardHolder
import com.video.master.utils.ToastUtils2
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

object GlobalRewardInnerAdManager {

    private const val TAG = "GlobalRewardInnerAdManager"

    // 某些支持监听广告状态
    val rewardAdLiveData = MutableLiveData<AdModuleInfoBean>()

    /**
     * Grows by one on every REWARD event that has a pending reward. Nothing in this object removes
     * entries, so the same item can appear more than once.
     */
    val rewardedItems: MutableList<RewardItem2> = ArrayList()

    val pendingReward: RewardItem2?
        get() = globalPendingReward

    // 是否loaded？如果有缓存就不用去加载
    @UiThread
    fun isRewardAdValid(): Boolean {
        val adBean = rewardAdLiveData.value
        if (adBean == null) {
            return false
        }

        // A stale cached ad is dropped from both the LiveData and the ad cache, so the next load
        // does not reuse it. The method returns false then, and true otherwise.
        return if (AdCacheManager.isStale(1006, adBean).also {
                if (it) {
                    rewardAdLiveData.value = null
                    AdCacheManager.removeEntry(1006)
                    DebugLog.debug(TAG, "当前缓存广告超时, 移除...")
                }
            }) {
            false
        } else {
            true
        }
    }

    // 如果没有广告才询问并加载，然后在OnAdEvents回调等待就行
    fun loadRewardAdIfNeeded() {
        if (isRewardAdValid()) {
            return
        }
        // Purchased users get no load request at all.
        if (PayManager.isPurchased()) {
            return
        }
        AdCacheManager.loadOrUseCache(1006)
    }

    /**
     * Same effect as setPendingReward; only the debug log differs.
     */
    fun setPendingRewardPreset(reward: RewardItem2?) {
        globalPendingReward = reward
        DebugLog.debug(TAG, "预设当前激励:$reward")
    }

    fun registerEventBus() {
        EventBusHelper.registerIfNeeded(this)
    }

    /**
     * Read through pendingReward when REWARD arrives. It is not cleared there, so a later REWARD
     * event credits the same item again unless a caller sets a new one.
     */
    private var globalPendingReward: RewardItem2? = null

    fun setPendingReward(pendingReward: RewardItem2?) {
        this.globalPendingReward = pendingReward
    }

    /**
     * 激励广告显示
     * 要显示广告在外面判断否则显示错误
     */
    @UiThread
    fun showRewardAd(adDelegateView: AdDelegateView) {
        if (!isRewardAdValid()) {
            ToastUtils2.showToast(
                WowApplication.getApplication(),
                R.string.reward_toast_failed
            )
            return
        }
        val adBean = rewardAdLiveData.value
        if (adBean != null) {
            adDelegateView.reset()
            adDelegateView.bind(1006, adBean)
            adDelegateView.showAd()
        }

        // ps: 记得清除
        rewardAdLiveData.setValue(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdEvents(event: AdEvent) {
        when (event.adId) {
            1006 -> {
                if (event.eventType === AdCore.EventType.LOADED) {
                    // The cast assumes LOADED events for 1006 carry an AdModuleInfoBean; any other
                    // payload throws ClassCastException.
                    val data = event.data as AdModuleInfoBean
                    rewardAdLiveData.value = data
                } else if (event.eventType === AdCore.EventType.FAILED) {
                    ToastUtils2.showToast(
                        WowApplication.getApplication(),
                        R.string.network_unavailable
                    )
                } else if (event.eventType === AdCore.EventType.REWARD) {
                    // 标记成功解锁的奖励, 需要的页面就会收到反馈
                    val reward = pendingReward
                    if (reward != null) {
                        rewardedItems.add(reward)

                        // 使用全局管理器统一标记解锁
                        RewardUnlockManager.markUnlocked(reward)

                        EventBusHelper.postEvent(RewardHolder(reward))

                    }
                }
            }
        }
    }
}
