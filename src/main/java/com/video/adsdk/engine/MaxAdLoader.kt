/*
 * Loads AppLovin MAX full-screen ads: startLoad checks that the SDK is ready, then picks an
 * interstitial for type 2 or a rewarded ad for type 4. Each path builds the ad against the current
 * activity and attaches a load listener that reports the result to the callback. It then starts
 * the load.
 */
package com.video.adsdk.engine

import app.ads.AdSdkInit
import app.ads.request.AdLoadCallback2
import app.ads.request.AdRequestWrapper
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.video.adsdk.router.AdEnvironmentProvider

/**
 * Applovin Max 平台广告加载实现。
 */
class MaxAdLoader: BaseAdLoader(20) {

    private fun loadInterstitial(unitId: String?, callBack: AdLoadCallback2) {
        // Without a live activity the load fails at once with -1, because the MAX ad here is built
        // on an activity.
        val currentActivity = AdEnvironmentProvider.getCurrentActivity() ?: return callBack.onAdFailed(-1)

        val interstitialAd = MaxInterstitialAd(unitId, currentActivity)
        val listener = MaxInterstitialLoadListener(callBack, interstitialAd)
        interstitialAd.setListener(listener)

        interstitialAd.loadAd()
    }

    private fun loadRewarded(unitId: String?, callBack: AdLoadCallback2) {
        val currentActivity = AdEnvironmentProvider.getCurrentActivity() ?: return callBack.onAdFailed(-1)

        val rewardedAd = MaxRewardedAd.getInstance(unitId, currentActivity)
        val listener = MaxRewardedLoadListener(callBack, rewardedAd)
        rewardedAd.setListener(listener)

        rewardedAd.loadAd()
    }

    override fun startLoad(onlineAdvType: Int, unitId: String?, request: AdRequestWrapper, callBack: AdLoadCallback2) {
        if (!AdSdkInit.isInitialized()) {
            callBack.onAdFailed(-1)
            return
        }

        // Any other type fails with -1.
        when (onlineAdvType) {
            2 -> loadInterstitial(unitId, callBack)
            4 -> loadRewarded(unitId, callBack)
            else -> callBack.onAdFailed(-1)
        }
    }

}
