/*
 * Shows Google Mobile Ads rewarded, interstitial and banner ads. show remembers the ad so release
 * can find it, then picks a branch by type. Full-screen formats share one callback that turns
 * click, dismiss, failure and show events into report calls. A banner is placed straight into
 * adParent and reported at once.
 */
package com.video.adsdk.view.display

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd

class GoogleAdPresenter(moduleId: Int, activity: Activity, adParent: FrameLayout, listener: AdCallback?) :
	AdPresenter(moduleId, activity, adParent, listener) {

	private var currentAd: Any? = null

	private fun showBanner(ad: AdView) {
		// A banner still attached elsewhere is detached first, since a view can have only one
		// parent.
		ad.parent?.let {
			(it as ViewGroup).removeView(ad)
		}

		adParent.removeAllViews()
		adParent.addView(ad)
		// Banners have no show callback here, so the impression is reported as soon as the view is
		// added.
		reportShow()
	}

	private fun showInterstitial(ad: InterstitialAd) {
		ad.fullScreenContentCallback = getFullScreenCallback()
		ad.show(activity)
	}

	private fun showRewarded(ad: RewardedAd) {
		ad.fullScreenContentCallback = getFullScreenCallback()
		ad.show(activity) { reward ->
			onRewardEarned(reward)
		}

	}

	private fun onRewardEarned(reward: RewardItem) {
		reportReward()
	}


	private fun getFullScreenCallback(): FullScreenContentCallback {
		return object : FullScreenContentCallback() {
			override fun onAdClicked() {
				reportClick()
			}

			override fun onAdDismissedFullScreenContent() {
				reportClose()
			}

			/**
			 * A failed showing is reported as a close.
			 */
			override fun onAdFailedToShowFullScreenContent(error: AdError) {
				reportClose()
			}

			override fun onAdShowedFullScreenContent() {
				reportShow()
			}
		}
	}

	override fun release() {
		val ad = currentAd
		// Only banners hold a view and need destroy; full-screen ads are simply dropped.
		if (ad is AdView) {
			(ad.parent as? ViewGroup)?.removeView(ad)
			ad.destroy()
		}
		currentAd = null
	}

	override fun show(
		moduleBean: AdModuleInfoBean,
		ad: Any?
	): Boolean {
		currentAd = ad

		// Any other type, including null, shows nothing, and show returns false.
		when (ad) {
			is RewardedAd -> showRewarded(ad)
			is InterstitialAd -> showInterstitial(ad)
			is AdView -> showBanner(ad)
			else -> return false
		}

		return true
	}
}
