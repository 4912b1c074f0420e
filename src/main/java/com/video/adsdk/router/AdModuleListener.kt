package com.video.adsdk.router

import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * This is the business-side receiver for per-module ad results, and every callback is keyed by
 * moduleId.
 */
interface AdModuleListener {

    /**
     * Whether loads of the module are blocked (AdCacheManager skips them then)
     */
    fun isModuleEnabled(moduleId: Int): Boolean

    /**
     * 模块广告展示 (AdEventReporter.reportShow)
     */
    fun onModuleLoaded(moduleId: Int, info: AdModuleInfoBean?)

    /**
     * 模块广告开始请求 (AdKit.reportAdClosed, at each load start)
     */
    fun onModuleFailed(moduleId: Int)

    /**
     * 激励奖励发放 (AdEventReporter.reportReward)
     */
    fun onModuleClosed(moduleId: Int)

    /**
     * 模块广告点击 (AdEventReporter.reportClick)
     */
    fun onModuleShown(moduleId: Int, shownInfo: AdModuleInfoBean?)

    /**
     * 广告展示失败 (a presenter could not show a loaded ad)
     */
    fun onModuleClicked(moduleId: Int)

    /**
     * 模块广告请求结果: enabled is true when the load succeeded (AdKit.reportAdState)
     */
    fun setModuleEnabled(moduleId: Int, enabled: Boolean)

    /**
     * 模块广告关闭 (AdEventReporter.reportClose)
     */
    fun onModuleRewarded(moduleId: Int)

    /**
     * 广告平台遇到错误
     */
    fun onModuleError(message: String?)
}
