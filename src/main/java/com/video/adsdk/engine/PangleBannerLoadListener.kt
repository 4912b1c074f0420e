/*
 * Turns Pangle's express banner load result into a callback. Errors and an empty or null list
 * report -1; otherwise the first ad in the list is passed on.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTNativeExpressAd


class PangleBannerLoadListener(private val callBack: AdLoadCallback2): TTAdNative.NativeExpressAdListener {

    override fun onError(code: Int, message: String?) {
        callBack.onAdFailed(-1)
    }

    override fun onNativeExpressAdLoad(ads: MutableList<TTNativeExpressAd>?) {
        if (ads.isNullOrEmpty()) {
            callBack.onAdFailed(-1)
            return
        }

        callBack.onAdLoaded(ads.first())
    }
}
