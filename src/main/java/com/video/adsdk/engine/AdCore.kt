package com.video.adsdk.engine

/**
 * Event kinds carried by AdEvent to the compose helpers, read as AdCore.EventType.
 */
object AdCore {
enum class EventType {
    /**
     * 广告展示成功
     */
    SHOW,

    /**
     * 广告被点击
     */
    CLICK,

    /**
     * 广告关闭
     */
    CLOSE,

    /**
     * 解锁成功
     */
    REWARD,

    /**
     * 广告加载完成
     */
    LOADED,

    /**
     * 广告加载失败
     */
    FAILED
}
}
