/*
 * Loads one Google Mobile Ads format per request, chosen by onlineAdvType, and turns each SDK load
 * callback into app.ads.request.AdLoadCallback2. On success the SDK object itself is the ad
 * entity: the RewardedAd, InterstitialAd or AppOpenAd, or the AdView for a banner. Every failure,
 * including a missing unit id, is reported as -1, so SDK error codes are not passed on. Only the
 * app-open path also forwards the error text to the global callback.
 */
package com.video.adsdk.engine

import app.ads.request.AdRequestWrapper
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.video.adsdk.router.AdEnvironmentProvider

class GoogleAdLoader : BaseAdLoader(8) {


    override fun startLoad(
        onlineAdvType: Int,
        adUnitId: String?,
        request: AdRequestWrapper,
        callBack: app.ads.request.AdLoadCallback2
    ) {
        // With no unit id, no SDK call is made.
        if (adUnitId == null) {
            callBack.onAdFailed(-1)
            return
        }
        // onlineAdvType: 1 横幅, 2 插屏, 4 激励视频, 8 开屏
        when (onlineAdvType) {
            1 -> loadBanner(adUnitId, callBack)
            2 -> loadInterstitial(adUnitId, callBack)
            4 -> loadRewarded(adUnitId, callBack)
            8 -> loadAppOpen(adUnitId, callBack)
            else -> {
                // An unknown onlineAdvType still fails through the callback instead of being dropped.
                callBack.onAdFailed(-1)
            }
        }
    }

    /**
     * 激励视频
     */
    private fun loadRewarded(adUnitId: String, callBack: app.ads.request.AdLoadCallback2) {
        // Rewarded and interstitial loads use getAdContext, while app-open and banner loads use
        // the context property.
        val context = AdEnvironmentProvider.getAdContext()
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(context, adUnitId, adRequest, RewardedLoadCallback(callBack))
    }

    /**
     * Rewarded results are passed on as the RewardedAd object; the loader keeps no reference to
     * it.
     */
    class RewardedLoadCallback(private val callback: app.ads.request.AdLoadCallback2) :
        RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            super.onAdLoaded(ad)
            callback.onAdLoaded(ad)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            callback.onAdFailed(-1)
        }
    }

    /**
     * 开屏广告
     */
    private fun loadAppOpen(adUnitId: String, callBack: app.ads.request.AdLoadCallback2) {
        val context = AdEnvironmentProvider.context
        val adRequest = AdRequest.Builder().build()
        val loadCallback = AppOpenLoadCallback(callBack)
        val contextWrapper = AutoSizeContextWrapper(context)
        // Orientation is fixed to portrait, and the load callback reaches the SDK through
        // AppOpenCallbackWrapper.
        AppOpenAd.load(
            contextWrapper,
            adUnitId,
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            AppOpenCallbackWrapper.wrap(loadCallback)
        )
    }

    class AppOpenLoadCallback(private val callback: app.ads.request.AdLoadCallback2) :
        AppOpenAd.AppOpenAdLoadCallback() {


        /**
         * The SDK parameter is nullable here; a null ad is reported as a failure rather than
         * passed on.
         */
        override fun onAdLoaded(ad: AppOpenAd?) {
            super.onAdLoaded(ad)
            if (ad != null) {
                callback.onAdLoaded(ad)
            } else {
                callback.onAdFailed(-1)
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError?) {
            super.onAdFailedToLoad(error)
            "onAppOpenAdFailedToLoad: ${error?.responseInfo}"
            // The failure reaches the caller first; onModuleError then receives the error text, or
            // null when error is null.
            callback.onAdFailed(-1)
            AdEnvironmentProvider.globalAdCallback.onModuleError(error?.toString())
        }
    }

    /**
     * 插屏广告
     */
    private fun loadInterstitial(adUnitId: String, callBack: app.ads.request.AdLoadCallback2) {
        val context = AdEnvironmentProvider.getAdContext()
        val adRequest = AdRequest.Builder().build()
        InterstitialAd.load(context, adUnitId, adRequest, InterstitialLoadCallback(callBack))
    }

    class InterstitialLoadCallback(private val callback: app.ads.request.AdLoadCallback2) : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            callback.onAdLoaded(ad)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            callback.onAdFailed(-1)
        }
    }

    /**
     * banner广告
     */
    private fun loadBanner(adUnitId: String, callBack: app.ads.request.AdLoadCallback2) {
        val context = AdEnvironmentProvider.context
        // The AdView is created before anything loads and is itself the entity returned on
        // success, so the caller receives a view that already holds the ad.
        val adView = AdView(context)
        val build = AdRequest.Builder().build()
        adView.adUnitId = adUnitId
        adView.adListener = BannerLoadListener(callBack, adView)
        adView.setAdSize(AdSize.BANNER)
        adView.loadAd(build)
    }

    /**
     * Unlike the other load callbacks, this one stays attached after loading, so later clicks and
     * closes reach callback.listener with the same view.
     */
    class BannerLoadListener(
        private val callback: app.ads.request.AdLoadCallback2,
        private val view: AdView
    ) : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
            callback.listener?.onAdClicked(view)
        }

        override fun onAdClosed() {
            super.onAdClosed()
            callback.listener?.onAdClosed(view)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error)
            callback.onAdFailed(-1)
        }

        override fun onAdLoaded() {
            super.onAdLoaded()
            callback.onAdLoaded(view)
        }
    }
}
