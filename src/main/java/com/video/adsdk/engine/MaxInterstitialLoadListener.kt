/*
 * Passes a MAX interstitial load result to the callback. A load failure forwards the MAX error
 * code, and a successful load hands over the ad given at construction. Display, click and hide
 * events are ignored.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxInterstitialAd

class MaxInterstitialLoadListener(
        private val callBack: AdLoadCallback2,
        private val interstitialAd: MaxInterstitialAd
): MaxAdListener {
    override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {
        callBack.onAdFailed(errorCode)
    }

    override fun onAdClicked(maxAd: MaxAd?) {

    }

    override fun onAdLoaded(maxAd: MaxAd?) {
        callBack.onAdLoaded(interstitialAd)
    }

    override fun onAdDisplayed(maxAd: MaxAd?) {

    }

    override fun onAdDisplayFailed(maxAd: MaxAd?, errorCode: Int) {

    }

    override fun onAdHidden(maxAd: MaxAd?) {

    }
}
