/*
 * Maps an ad type to its configured position's virtual id as text, giving "null" when
 * unconfigured.
 */
@file:JvmName("AdSourceLookup")

package com.video.master.application

import app.ads.request.AdPosition2
import com.video.adsdk.engine.AdCacheManager

internal fun getAdSourceId(adType: Int): String {
    val position = AdCacheManager.configs.get(adType) as AdPosition2?
    return position?.virtualId.toString()
}
