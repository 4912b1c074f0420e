package com.video.adsdk.engine

import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.router.AdEnvironmentProvider
import org.greenrobot.eventbus.EventBus

/**
 * Each report posts the AdEvent before calling globalAdCallback, so EventBus subscribers are
 * notified first.
 */
object AdEventReporter {
    /**
     * 上报广告点击事件
     * @param adPosition 广告位ID
     * @param bean 广告数据实体
     */
    fun reportClick(adPosition: Int, bean: AdModuleInfoBean?) {
        postEvent(adPosition, AdCore.EventType.CLICK, bean)
        AdEnvironmentProvider.globalAdCallback.onAdClick(adPosition, bean)
    }

    /**
     * 上报广告关闭事件
     * @param adPosition 广告位ID
     * @param bean 广告数据实体
     */
    fun reportClose(adPosition: Int, bean: AdModuleInfoBean?) {
        postEvent(adPosition, AdCore.EventType.CLOSE, bean)
        AdEnvironmentProvider.globalAdCallback.onAdClose(adPosition)
    }

    /**
     * 上报激励奖励发放事件
     * @param adPosition 广告位ID
     * @param bean 广告数据实体
     */
    fun reportReward(adPosition: Int, bean: AdModuleInfoBean?) {
        postEvent(adPosition, AdCore.EventType.REWARD, bean)
        AdEnvironmentProvider.globalAdCallback.onReward(adPosition)
    }

    /**
     * 上报广告展示事件
     * @param adPosition 广告位ID
     * @param bean 广告数据实体
     */
    fun reportShow(adPosition: Int, bean: AdModuleInfoBean?) {
        postEvent(adPosition, AdCore.EventType.SHOW, bean)
        // Only a show records a show time for the position.
        AdConfigManager.recordShowTime(adPosition)
        AdEnvironmentProvider.globalAdCallback.onAdShow(adPosition, bean)
    }

    /**
     * 发送广告事件总线
     * @param adPosition 广告位ID
     * @param event 广告事件类型
     * @param data 广告数据
     */
    fun postEvent(adPosition: Int, event: AdCore.EventType, data: Any? = null) {
        // MAIN-mode subscribers receive this on the main thread, even when posted from another
        // thread.
        EventBus.getDefault().post(AdEvent(adPosition, event, data))
    }

}
