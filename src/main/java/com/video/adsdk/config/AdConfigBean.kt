/*
 * Holds one ad slot's config, filled by Gson from the ad_switch, ad_interval and ad_ids keys;
 * AdConfigManager matches beans by virtualId and reads switch and interval.
 */
package com.video.adsdk.config

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 提供广告开关,广告id,广告间隔
 */
@Keep
class AdConfigBean {

    // 广告开关, "0" 表示关闭
    @SerializedName("ad_switch")
    var adSwitch: String? = null

    // 广告展示间隔,单位:分钟
    @SerializedName("ad_interval")
    var adInterval = 0

    // 虚拟广告位id
    @SerializedName("ad_ids")
    var virtualId: String? = null

    override fun toString(): String {
        return "switch:${adSwitch}, interval:${adInterval}, adId:${virtualId}"
    }
}
