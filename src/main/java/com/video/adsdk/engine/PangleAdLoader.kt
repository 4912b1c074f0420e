/*
 * Loads Pangle ads by type: 1 for an express banner, 2 for a full-screen video and 4 for a
 * rewarded video. Each path fills an AdSlot for the unit id and creates an ad loader from the
 * wrapped ad context. A matching listener then reports success or failure to the callback.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import app.ads.request.AdRequestWrapper
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.video.adsdk.router.AdEnvironmentProvider

/**
 * Pangle 穿山甲广告加载平台实现。
 */
class PangleAdLoader: BaseAdLoader(64) {

    private fun loadBanner(unitId: String, callBack: AdLoadCallback2) {
        // The banner slot accepts an express view 360 dp wide and 60 dp high.
        val adSlot = AdSlot.Builder().apply {
            setCodeId(unitId)
            // 设置广告的宽高（单位：dp）
            setExpressViewAcceptedSize(360f, 60f)
        }.build()

        TTAdSdk.getAdManager()
                .createAdNative(AdEnvironmentProvider.getAdContext())
                .loadBannerExpressAd(adSlot, PangleBannerLoadListener(callBack))
    }

    private fun loadFullScreenVideo(unitId: String, callBack: AdLoadCallback2) {

        val adSlot = AdSlot.Builder().apply {
            setCodeId(unitId)
            setSupportDeepLink(true)
            // 设置广告的宽高
            setImageAcceptedSize(1080, 1920)
            setOrientation(1)
        }.build()

        TTAdSdk.getAdManager().createAdNative(AdEnvironmentProvider.getAdContext())
                .loadFullScreenVideoAd(adSlot, PangleFullScreenLoadListener(callBack))
    }

    private fun loadRewardVideo(unitId: String, callBack: AdLoadCallback2) {
        val adSlot = AdSlot.Builder().apply {
            setCodeId(unitId)
            setSupportDeepLink(true)
            // 设置广告的宽高
            setImageAcceptedSize(1080, 1920)
            setRewardName("WonderVideo")
            setRewardAmount(1)
            // Reading business throws if it has not been assigned yet, because it is a lateinit
            // property.
            setUserID(AdEnvironmentProvider.business.getUserId2())
            setOrientation(1)
        }.build()

        TTAdSdk.getAdManager().createAdNative(AdEnvironmentProvider.getAdContext())
                .loadRewardVideoAd(adSlot, PangleRewardVideoLoadListener(callBack))
    }

    override fun startLoad(onlineAdvType: Int, unitId: String?, request: AdRequestWrapper, callBack: AdLoadCallback2) {
        // A null unit id fails with -1 before any slot is built, since the helpers need a non-null
        // code id.
        if (unitId == null) return callBack.onAdFailed(-1)

        when (onlineAdvType) {
            1 -> loadBanner(unitId, callBack)
            2 -> loadFullScreenVideo(unitId, callBack)
            4 -> loadRewardVideo(unitId, callBack)
            else -> callBack.onAdFailed(-1)
        }
    }

}
