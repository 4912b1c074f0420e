/*
 * Turns a Pangle full-screen video load into a callback. An error or a null ad reports -1, and any
 * other ad is passed on; the cached notice is ignored.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

class PangleFullScreenLoadListener(private val callBack: AdLoadCallback2): TTAdNative.FullScreenVideoAdListener {

    override fun onError(code: Int, message: String?) {
        callBack.onAdFailed(-1)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        if (ad == null) callBack.onAdFailed(-1)
        else callBack.onAdLoaded(ad)
    }

    override fun onFullScreenVideoCached() {

    }
}
