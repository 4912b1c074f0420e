/*
 * Base for loaders tied to one ad source type, which start a load for a wrapper and report through
 * the given callback.
 */
package com.video.adsdk.engine

import app.ads.request.AdLoadCallback2 as OuterAdLoadCallback
import app.ads.request.AdRequestWrapper

abstract class BaseAdLoader(val adSourceType: Int) {
    abstract fun startLoad(onlineAdvType: Int, adUnitId: String?, wrapper: AdRequestWrapper, callback: OuterAdLoadCallback)

}
