/*
 * Fails requests whose descriptor lists no supported ad types with code 1001001 after logging. Any
 * other request goes to this dispatcher's own AdSdkLoader.
 */
package com.video.adsdk.engine

import app.ads.request.AdRequest2
import com.video.adsdk.util.AdKit

class AdRequestDispatcher {
    private val loader = AdSdkLoader()

    fun requestAd(adRequest: AdRequest2, callBack: AdLoadCallback2) {
        val pos = adRequest.descriptor.positionId
        if (adRequest.descriptor.supportAdTypes.isEmpty()) {
            AdKit.logRequest(pos, "该广告位支持类型为0, 请求广告失败")
            callBack.onAdFailed(1001001)
            return
        }
        loader.loadAd(adRequest, callBack)
    }
}
