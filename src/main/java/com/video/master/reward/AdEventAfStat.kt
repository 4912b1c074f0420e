/*
 * Counts ad show and click events received over EventBus and sends selected milestones to
 * AppsFlyer as in-app events. After register has run, onAdEvents keeps only show and click events
 * and looks up the ad's configured position. It then bumps a general counter and, depending on the
 * position's first supported ad type, a counter for the open-screen or reward group. Each counter
 * is stored through SpUtils under its own key, so counts survive restarts. A milestone event is
 * sent only when a stored count reaches that exact value.
 */
package com.video.master.reward

import com.appsflyer.AppsFlyerLib
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore.EventType
import com.video.adsdk.engine.AdEvent
import com.video.master.application.EventBusHelper
import com.video.master.application.WowApplication
import com.video.master.utils.SpUtils
import com.video.master.utils.LogUtils2
import app.ads.request.AdTypeConfig
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 广告事件AppsFlyer统计上报
 */
object AdEventAfStat {

    /**
     * Nothing is counted until this has run, since events reach onAdEvents only through the bus
     * subscription.
     */
    fun register() {
        EventBusHelper.registerIfNeeded(this)
    }

    /**
     * BACKGROUND mode moves the preference reads and writes and the AppsFlyer call off the main
     * thread when events are posted from it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onAdEvents(event: AdEvent) {
        if (isUntracked(event)) {
            return
        }
        // Events whose adId has no entry in AdCacheManager.configs are dropped before any counter
        // changes, including the general show and click counts.
        val adPosition = AdCacheManager.configs[event.adId] ?: return

        // -------上报任意广告展示、点击次数--------
        if (event.eventType === EventType.SHOW) {  // 展示
            reportAnyAdShow()
        } else if (event.eventType === EventType.CLICK) {  // 点击
            reportClick()
        }


        // -------上报广告具体类型的展示、点击数--------
        val adTypeId = adPosition.supportAdTypes.firstOrNull() ?: return

        // defaultTypes is checked before extendedTypes, and an id found in neither adds no
        // type-specific count.
        if (AdTypeConfig.defaultTypes.contains(adTypeId)) { // 开屏广告
            if (event.eventType === EventType.SHOW) {
                reportOpenShow()
            } else {
                reportOpenClick()
            }
        } else if (AdTypeConfig.extendedTypes.contains(adTypeId)) { // 激励广告
            if (event.eventType === EventType.SHOW) {
                reportRewardShow()
            } else {
                reportRewardClick()
            }
        }
    }

    // 只统计展示和点击事件
    private fun isUntracked(event: AdEvent): Boolean {
        return event.eventType !== EventType.SHOW && event.eventType !== EventType.CLICK
    }

    /**
     * Clicks are sent on every occurrence with no counter, unlike shows.
     */
    private fun reportClick() {
        logAfEvent("af_ad_click")
    }

    private fun reportAnyAdShow() {
        val key = "acc_key_any_ad_show_times"
        val value = SpUtils.getInt(key, 0) + 1
        SpUtils.putInt(key, value)
        LogUtils2.debug("AdEventAFStatUtil", "[任意广告展示次数] => $value")
        // Example: the third show of any ad stores 3 and sends af_ad_show3, the fifth sends
        // af_ad_show5, and the fourth and sixth onward send nothing.
        if (value == 3) {
            logAfEvent("af_ad_show3")
        } else if (value == 5) {
            logAfEvent("af_ad_show5")
        }
    }

    private fun reportRewardClick() {
        val key = "acc_key_reward_ad_click_times"
        val value = SpUtils.getInt(key, 0) + 1
        SpUtils.putInt(key, value)
        LogUtils2.debug("AdEventAFStatUtil", "[激励广告点击次数] => $value")
        // Only the first and second reward-ad clicks are sent; later clicks just raise the stored
        // count.
        if (value == 1) {
            logAfEvent("af_rewordad_click1")
        } else if (value == 2) {
            logAfEvent("af_rewordad_click2")
        }
    }

    private fun reportRewardShow() {
        val key = "acc_key_reward_ad_show_times"
        val value = SpUtils.getInt(key, 0) + 1
        SpUtils.putInt(key, value)
        LogUtils2.debug("AdEventAFStatUtil", "[激励广告展示次数] => $value")
        if (value == 1) {
            logAfEvent("af_rewordad_show1")
        } else if (value == 2) {
            logAfEvent("af_rewordad_show2")
        } else if (value == 3) {
            logAfEvent("af_rewordad_show3")
        }
    }

    private fun reportOpenClick() {
        val key = "acc_key_open_ad_click_times"
        val value = SpUtils.getInt(key, 0) + 1
        SpUtils.putInt(key, value)
        LogUtils2.debug("AdEventAFStatUtil", "[开屏广告点击次数] => $value")
        if (value == 1) {
            logAfEvent("af_openad_click1")
        } else if (value == 2) {
            logAfEvent("af_openad_click2")
        }
    }

    private fun reportOpenShow() {
        val key = "acc_key_open_ad_show_times"
        val value = SpUtils.getInt(key, 0) + 1
        SpUtils.putInt(key, value)
        LogUtils2.debug("AdEventAFStatUtil", "[开屏广告展示次数] => $value")
        // Unlike the other counters, the first open-screen show sends nothing; only the second and
        // third do.
        if (value == 2) {
            logAfEvent("af_openad_show2")
        } else if (value == 3) {
            logAfEvent("af_openad_show3")
        }
    }

    /**
     * Every report goes through here with an empty parameter map, using the application context.
     */
    private fun logAfEvent(eventName: String) {
        LogUtils2.debug("AdEventAFStatUtil", "上传AF广告事件:$eventName")
        AppsFlyerLib.getInstance()
                .logEvent(
                        WowApplication.getApplication(),
                        eventName,
                        emptyMap()
                )
    }

}
