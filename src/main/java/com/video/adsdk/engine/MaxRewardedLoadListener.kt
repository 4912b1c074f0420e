/*
 * Passes a MAX rewarded load result to the callback. A load failure forwards the MAX error code,
 * and a successful load hands over the ad held since construction rather than the MaxAd argument.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class MaxRewardedLoadListener(
        private val callBack: AdLoadCallback2,
        private val rewardedAd: MaxRewardedAd
): MaxRewardedAdListener {
    override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {
        callBack.onAdFailed(errorCode)
    }

    /**
     * Reward, video progress, display, click and hide events reach this listener but are not acted
     * on; only load outcomes are reported.
     */
    override fun onUserRewarded(maxAd: MaxAd?, reward: MaxReward?) {

    }

    override fun onAdDisplayed(maxAd: MaxAd?) {

    }

    override fun onRewardedVideoStarted(maxAd: MaxAd?) {

    }

    override fun onAdHidden(maxAd: MaxAd?) {

    }

    override fun onAdClicked(maxAd: MaxAd?) {

    }

    override fun onAdDisplayFailed(maxAd: MaxAd?, errorCode: Int) {

    }

    override fun onRewardedVideoCompleted(maxAd: MaxAd?) {

    }

    override fun onAdLoaded(maxAd: MaxAd?) {
        callBack.onAdLoaded(rewardedAd)
    }
}
