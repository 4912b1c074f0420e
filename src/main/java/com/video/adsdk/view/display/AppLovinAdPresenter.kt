/*
 * Shows AppLovin MAX interstitial and rewarded ads. show records the ad, then picks a branch by
 * its type. Each branch refuses an ad that is not ready. Otherwise it installs a listener that
 * turns display, hide, click and reward callbacks into the base report helpers, then starts the
 * ad.
 */
package com.video.adsdk.view.display

import android.app.Activity
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.router.AdEnvironmentProvider

class AppLovinAdPresenter(moduleId: Int, activity: Activity, adParent: FrameLayout, listener: AdCallback?) :
	AdPresenter(moduleId, activity, adParent, listener) {

	private var currentAd: Any? = null

	private fun showInterstitial(ad: MaxInterstitialAd): Boolean {
		// An ad that has not finished loading is not shown, and show returns false so the caller
		// can react.
		if (!ad.isReady) {
			return false
		}

		// The listener is set before showAd so that its callbacks cover this showing.
		ad.setListener(object : MaxAdListener {
			override fun onAdLoaded(maxAd: MaxAd) {

			}

			override fun onAdDisplayed(maxAd: MaxAd) {
				reportShow()
			}

			override fun onAdHidden(maxAd: MaxAd) {
				reportClose()
			}

			override fun onAdClicked(maxAd: MaxAd) {
				reportClick()
			}

			override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {
			}

			override fun onAdDisplayFailed(maxAd: MaxAd, errorCode: Int) {
			}

		})

		ad.showAd()

		return true
	}

	private fun showRewarded(ad: MaxRewardedAd): Boolean {
		if (!ad.isReady) {
			return false
		}

		ad.setListener(object : MaxRewardedAdListener {
			override fun onAdLoaded(maxAd: MaxAd) {

			}

			override fun onAdDisplayed(maxAd: MaxAd) {
				reportShow()
			}

			override fun onAdHidden(maxAd: MaxAd) {
				reportClose()
			}

			override fun onAdClicked(maxAd: MaxAd) {
				reportClick()
			}

			override fun onAdLoadFailed(adUnitId: String?, errorCode: Int) {

			}

			override fun onAdDisplayFailed(maxAd: MaxAd, errorCode: Int) {
				// Only the rewarded path passes a display failure to the global callback; the
				// interstitial path ignores it.
				AdEnvironmentProvider.globalAdCallback.onShowFailed(moduleId)
			}

			override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
				reportReward()
			}

			override fun onRewardedVideoStarted(maxAd: MaxAd) {

			}

			override fun onRewardedVideoCompleted(maxAd: MaxAd) {

			}

		})

		ad.showAd()

		return true
	}

	override fun release() {

	}

	override fun show(
		moduleBean: AdModuleInfoBean,
		ad: Any?
	): Boolean {
		currentAd = ad

		// Any other type, including null, returns false without showing anything.
		return when (ad) {
			is MaxInterstitialAd -> showInterstitial(ad)
			is MaxRewardedAd -> showRewarded(ad)
			else -> false
		}
	}
}
