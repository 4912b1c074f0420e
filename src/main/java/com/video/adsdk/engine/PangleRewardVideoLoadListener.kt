/*
 * Turns a Pangle rewarded video load into a callback. An error or a null ad reports -1, and
 * otherwise the ad is passed on; caching is not tracked.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

class PangleRewardVideoLoadListener(private val callBack: AdLoadCallback2): TTAdNative.RewardVideoAdListener {
    override fun onError(code: Int, message: String?) {
        callBack.onAdFailed(-1)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        if (ad == null) callBack.onAdFailed(-1)
        else callBack.onAdLoaded(ad)
    }

    override fun onRewardVideoCached() {

    }
}
