package com.video.adsdk.engine

import androidx.annotation.UiThread

/**
 * 负责监听各个广告模块的点击、关闭等事件。
 */
interface AdEventListener {

    /**
     * 当广告事件回调时，必然在UI线程
     */
    @UiThread
    fun onEvent(type: AdCore.EventType, data: Any? = null)
}
