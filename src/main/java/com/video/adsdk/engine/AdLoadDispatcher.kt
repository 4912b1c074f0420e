/*
 * Picks the ad loaders allowed by AdKit.getCachedId: one loader for 1, 2 or 3, and all three
 * otherwise. It hands the request to the first loader whose adSourceType equals the request's,
 * passing the first of fbIds as the unit id.
 */
package com.video.adsdk.engine

import app.ads.request.AdRequest2
import app.ads.request.AdRequestWrapper
import com.video.adsdk.util.AdKit
import java.util.ArrayList

class AdLoadDispatcher {

    fun loadAd(adRequest: AdRequest2, callBack: AdLoadCallback2) {

        // Both type checks are needed because BaseAdLoader.startLoad takes the wrapper and the
        // app.ads.request callback; anything else fails with -1.
        if (adRequest is AdRequestWrapper && callBack is app.ads.request.AdLoadCallback2) {

            val loaders: MutableList<BaseAdLoader> = ArrayList<BaseAdLoader>()

            if (AdKit.getCachedId() == 1) {
                loaders.add(GoogleAdLoader())
            } else if (AdKit.getCachedId() == 2) {
                loaders.add(MaxAdLoader())
            } else if (AdKit.getCachedId() == 3) {
                loaders.add(PangleAdLoader())
            } else {
                loaders.add(GoogleAdLoader())
                loaders.add(MaxAdLoader())
                loaders.add(PangleAdLoader())
            }
            adRequest.apply {
                val onlineAdvType = getBaseModuleData().onlineAdvType
                // The first loader with the request's adSourceType handles it and no other runs.
                // No match fails with -1.
                for (adLoader in loaders) {
                    if (adLoader.adSourceType == getAdSourceType()) {
                        // Null when fbIds is empty; GoogleAdLoader then fails with -1.
                        val adUnitId = getBaseModuleData().fbIds.firstOrNull()
                        adLoader.startLoad(onlineAdvType, adUnitId, adRequest, callBack)
                        return
                    }
                }
                callBack.onAdFailed(-1)
            }
        } else {
            callBack.onAdFailed(-1)
        }
    }
}
