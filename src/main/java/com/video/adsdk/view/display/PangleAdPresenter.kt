/*
 * Shows Pangle full-screen video, splash, rewarded video and native express ads. show stores the
 * ad and moduleInfo, then picks a branch by type. Each branch sets an interaction listener that
 * passes show, click, close and reward events to the base report helpers. An express ad is placed
 * into adParent only after it renders successfully. A splash view is placed at once, and the
 * full-screen formats open over the activity. release destroys only an express ad.
 */
package com.video.adsdk.view.display

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.video.adsdk.util.AdKit

class PangleAdPresenter(moduleId: Int, activity: Activity, adParent: FrameLayout, listener: AdCallback?) :
	AdPresenter(moduleId, activity, adParent, listener) {

	private var currentAd: Any? = null

	private fun showExpress(ad: TTNativeExpressAd) {
		ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
			override fun onAdClicked(view: View?, type: Int) {
				reportClick()
			}

			override fun onAdShow(view: View?, type: Int) {
				reportShow()
			}

			override fun onRenderFail(
				view: View?,
				message: String?,
				code: Int
			) {
			}

			override fun onRenderSuccess(view: View, w: Float, h: Float) {
				// The rendered view is detached from any old parent before it is added, since a
				// view can have only one parent.
				view.parent?.let {
					(it as? ViewGroup)?.removeView(view)
				}

				adParent.removeAllViews()
				adParent.addCentered(view)
			}

		})
		// The view reaches the screen only through onRenderSuccess above; onRenderFail shows
		// nothing.
		ad.render()
	}

	private fun showSplash(ad: TTSplashAd) {
		val splashView: View = ad.splashView
		// A splash view still held by another parent is detached and logged before it is added
		// again.
		if (splashView.parent != null) {
			(splashView.parent as ViewGroup).removeView(splashView)
			AdKit.logRequest(moduleId, "splash view has parent!")
		} else {
			AdKit.logRequest(moduleId, "splash view is valid")
		}

		adParent.removeAllViews()
		adParent.addView(splashView)

		ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
			override fun onAdClicked(view: View, type: Int) {
				reportClick()
			}

			override fun onAdShow(view: View, type: Int) {
				reportShow()
			}

			override fun onAdSkip() {
				reportClose()
			}

			override fun onAdTimeOver() {
				reportClose()
			}
		})
	}

	private fun showFullScreenVideo(ad: TTFullScreenVideoAd) {
		ad.setFullScreenVideoAdInteractionListener(object :
			TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
			override fun onAdShow() {
				reportShow()
			}

			override fun onAdVideoBarClick() {
				reportClick()
			}

			override fun onAdClose() {
				reportClose()
			}

			override fun onVideoComplete() {

			}

			override fun onSkippedVideo() {

			}

		})

		ad.showFullScreenVideoAd(activity)
	}

	private fun showRewardVideo(ad: TTRewardVideoAd) {
		ad.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
			override fun onAdShow() {
				reportShow()
			}

			override fun onAdVideoBarClick() {
				reportClick()
			}

			override fun onAdClose() {
				reportClose()
			}

			override fun onVideoComplete() {

			}

			override fun onVideoError() {

			}

			// The reward is reported only when the callback verifies it; the amount, name and
			// error fields are ignored.
			override fun onRewardVerify(
				rewardVerify: Boolean,
				rewardAmount: Int,
				rewardName: String?,
				errorCode: Int,
				errorMsg: String?
			) {
				if (rewardVerify) {
					reportReward()
				}
			}

			override fun onSkippedVideo() {

			}

		})

		ad.showRewardVideoAd(activity)
	}

	override fun release() {
		// If nothing was shown, or the ad was already released, there is nothing to do.
		val adTmp = currentAd ?: return

		when (adTmp) {
			is TTNativeExpressAd -> adTmp.destroy()
		}

		currentAd = null
	}

	override fun show(
		moduleBean: AdModuleInfoBean,
		ad: Any?
	): Boolean {
		currentAd = ad
		// Stored so the report helpers send this module's info with every event.
		moduleInfo = moduleBean

		when (ad) {
			is TTFullScreenVideoAd -> showFullScreenVideo(ad)
			is TTSplashAd -> showSplash(ad)
			is TTRewardVideoAd -> showRewardVideo(ad)
			is TTNativeExpressAd -> showExpress(ad)
			else -> {
				// An unsupported type, including null, is reported as a close, and show returns
				// false.
				reportClose()
				return false
			}
		}

		return true
	}
}
