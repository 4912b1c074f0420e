/*
 * Process-wide holder for one retention-page ad: preloadSplashAd requests it when the type may
 * show and nothing is purchased, tryShowAd binds it to a view once ready, and the listener runs
 * the stored close callback on the ad's CLOSE event.
 */
package com.video.master.ad.own

import android.app.Activity
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.engine.AdComposeHelper
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEventListener
import com.video.adsdk.view.AdDelegateView
import com.video.master.subscribe.PayManager
import com.video.master.utils.log.DebugLog

object SplashAdManager2 {

    /**
     * Replaced by each preload call.
     */
    private var composeHelper: AdComposeHelper? = null

    private var closeCallback: (() -> Unit)? = null

    fun preloadSplashAd(type: Int) {
        if (!AdConfigManager.canShow(type)) {
            return
        }
        if (PayManager.isPurchased()) {
            return
        }
        DebugLog.debug("SplashAdManager", "开始加载挽留页广告")
        initComposeHelper(type)
    }

    fun tryShowAd(activity: Activity, adDelegateView: AdDelegateView, adClosed: () -> Unit): Boolean {
        // False when no preload ran or the ad is not ready; the close callback is stored only on
        // success.
        if (composeHelper?.isAdReady() == true) {
            closeCallback = adClosed
            composeHelper?.bindAdView(adDelegateView)
            return true
        }
        DebugLog.debug("SplashAdManager", "当前无有效广告")
        return false
    }

    private fun initComposeHelper(type: Int) {
        composeHelper = AdComposeHelper(type, null).apply {
            setCallBack(SplashAdEventListener())
        }
        composeHelper?.requestAd(false)
    }

    private class SplashAdEventListener : AdEventListener {
        override fun onEvent(eventType: AdCore.EventType, data: Any?) {
            if (eventType == AdCore.EventType.CLOSE) {
                closeCallback?.invoke()
                // Cleared so a second CLOSE event does not call it again.
                closeCallback = null
            }
        }
    }

}
