/*
 * Preloads a rewarded ad for slot 1008 and hands it to an AdDelegateView once the subscribe page
 * qualifies. preload stores the loaded entity in pendingAd, which lives in the companion object
 * and so is shared by every controller instance. canShowAd checks a persisted page-show counter,
 * the cached entity and the ad config, and drops the entity if the cache reports it stale;
 * showPendingAd then consumes it. Incoming AdEvents for slot 1008 run rewardedCallback on REWARD
 * or start the next preload on CLOSE.
 */
package com.video.master.subscribe.opp.ui

import androidx.lifecycle.LifecycleOwner
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdLoadCallback2
import com.video.adsdk.view.AdDelegateView
import com.video.master.function.edit.GlobalRewardInnerAdManager
import com.video.master.subscribe.PayManager
import com.video.master.subscribe.opp.SubscribeOppManager
import com.video.master.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

/**
 * 订阅页面（OPP）奖励广告控制器
 *
 * 负责广告位 1008 的预加载、展示引用管理和奖励回调监听。
 *
 * 使用方式：
 * 1. 创建实例，传入 lifecycleOwner 和 rewardedCallback
 * 2. 调用 [recordPageShow] 记录页面展示
 * 3. 调用 [canShowAd] 判断是否可展示广告
 * 4. 调用 [showPendingAd] 展示广告
 */
class OppRewardAdController(
    owner: LifecycleOwner,
    private val rewardedCallback: Runnable
) {

    companion object {
        /** 当前等待展示的广告 Entity */
        private var pendingAd: Any? = null

        /**
         * 预加载广告位 1008 的广告，加载成功后作为等待展示的广告保存
         */
        fun preload() {
            // Loads only for users who have not purchased, with the subscribe style enabled and
            // the slot allowed; a failed check leaves pendingAd unchanged.
            if (PayManager.isNotPurchased().not()) return
            if (SubscribeOppManager.isSubscribeStyleEnabled().not()) return
            if (AdConfigManager.canShow(1008).not()) return

            AdCacheManager.loadOrUseCache(1008, object : AdLoadCallback2 {
                override fun onAdLoaded(adEntity: Any) {
                    pendingAd = adEntity
                }

                override fun onAdFailed(errorCode: Int) {
                    // 加载失败不做处理
                }
            })
        }
    }

    /**
     * 检查页面展示次数是否已达标
     */
    private fun isPageShownEnough(): Boolean {
        // The counter is written by recordPageShow. Starting from 0, the second call makes it 2,
        // and from then on this returns true.
        return SpUtils.getInt("key_opp_page_show_time", 0) >= 2
    }

    /**
     * 判断是否可以展示奖励广告
     *
     * 条件（全部满足才返回 true）：
     * 1. 页面展示次数 >= 2
     * 2. 有预加载好的广告缓存
     * 3. 广告位 1008 允许展示
     *
     * 如果缓存已失效，清除并返回 false
     */
    fun canShowAd(): Boolean {
        if (!isPageShownEnough()) return false
        if (pendingAd == null) return false
        if (!AdConfigManager.canShow(1008)) return false

        // 检查缓存是否失效
        if (AdCacheManager.isStale(1008, pendingAd!!)) {
            // A stale entry is evicted from the cache and the reference dropped, so a later
            // preload must supply a fresh entity.
            AdCacheManager.removeEntry(1008)
            pendingAd = null
            return false
        }
        return true
    }

    /**
     * 记录页面展示次数 +1（用于 canShowAd 判断）
     */
    fun recordPageShow() {
        SpUtils.putInt(
            "key_opp_page_show_time",
            SpUtils.getInt("key_opp_page_show_time", 0) + 1
        )
    }

    /**
     * 展示等待中的奖励广告
     */
    fun showPendingAd(adView: AdDelegateView) {
        pendingAd?.let {
            GlobalRewardInnerAdManager.setPendingRewardPreset(null)
            adView.reset()
            // The stored entity must be an AdModuleInfoBean, or this cast throws.
            adView.bind(1008, it as AdModuleInfoBean)
            adView.showAd()
            // Cleared so the same entity is not shown twice; the next one arrives through preload
            // after a CLOSE event.
            pendingAd = null
        }
    }

    /**
     * 监听广告事件：REWARD 和 CLOSE
     * 关闭后自动触发 preload 加载下一次
     */
    @Subscribe
    fun onResourceRewarded(event: AdEvent) {
        // Events for other slots are ignored.
        if (event.adId != 1008) return
        if (event.eventType == AdCore.EventType.REWARD) {
            rewardedCallback.run()
        } else if (event.eventType == AdCore.EventType.CLOSE) {
            preload()
        }
    }
}
