package com.video.adsdk.router

import com.cs.bd.ad.bean.AdModuleInfoBean

/**
 * This is the business-side receiver for per-module ad results, and every callback is keyed by
 * moduleId.
 */
interface AdModuleListener {

    /**
     * 查询Module是否打开
     */
    fun isModuleEnabled(moduleId: Int): Boolean

    /**
     * 模块广告加载成功
     */
    fun onModuleLoaded(moduleId: Int, info: AdModuleInfoBean)

    /**
     * 模块广告加载失败
     */
    fun onModuleFailed(moduleId: Int)

    /**
     * 模块广告关闭
     */
    fun onModuleClosed(moduleId: Int)

    /**
     * 模块广告展示
     */
    fun onModuleShown(moduleId: Int, shownInfo: AdModuleInfoBean)

    /**
     * 模块广告点击
     */
    fun onModuleClicked(moduleId: Int)

    /**
     * 切换模块开启状态
     */
    fun setModuleEnabled(moduleId: Int, enabled: Boolean)

    /**
     * 激励视频广告奖励视频回调
     */
    fun onModuleRewarded(moduleId: Int)

    /**
     * 广告平台遇到错误
     */
    fun onModuleError(message: String)
}
