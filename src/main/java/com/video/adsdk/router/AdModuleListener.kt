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
    fun isBlocked(moduleId: Int): Boolean

    /**
     * 模块广告展示 (AdEventReporter.reportShow)
     */
    fun onAdShow(moduleId: Int, info: AdModuleInfoBean?)

    /**
     * 模块广告开始请求 (AdKit.reportAdRequest, at each load start)
     */
    fun onAdRequest(moduleId: Int)

    /**
     * 激励奖励发放 (AdEventReporter.reportReward)
     */
    fun onReward(moduleId: Int)

    /**
     * 模块广告点击 (AdEventReporter.reportClick)
     */
    fun onAdClick(moduleId: Int, info: AdModuleInfoBean?)

    /**
     * 广告展示失败 (a presenter could not show a loaded ad)
     */
    fun onShowFailed(moduleId: Int)

    /**
     * 模块广告请求结果: loaded is true when the load succeeded (AdKit.reportAdState)
     */
    fun onAdStateChanged(moduleId: Int, loaded: Boolean)

    /**
     * 模块广告关闭 (AdEventReporter.reportClose)
     */
    fun onAdClose(moduleId: Int)

    /**
     * 广告平台遇到错误
     */
    fun onModuleError(message: String?)
}
