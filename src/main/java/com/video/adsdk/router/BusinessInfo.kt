/*
 * Host app values read by the ad code, such as the user id set on Pangle rewarded slots.
 */
package com.video.adsdk.router

interface BusinessInfo {

    /**
     * 广告配置的Timeout
     */
    fun getTimeoutMillis(): Long

    fun getAppId(): String

    fun getChannelId(): Int

    fun getInstallDays(): Int

    fun getUserFrom(): Int

    fun getUserId2(): String

    fun isDebug(): Boolean

    fun getAppName(): String

    fun getBuyUserChannel(): String
}
