/*
 * Decides whether the current channel type is one of the allowed values. It reads that type from
 * BuyChannelInfo unless a debug override has replaced it.
 */
package com.video.master.function

import com.video.master.buychannel.BuyChannelInfo
import com.video.master.debug.DebugToolsActivity

object VipStatus {

    // 买量用户对应的渠道类型
    private val allowedCounts = arrayOf(2, 3, 1)

    private var overrideEnabled = false
    /**
     * Read only while overrideEnabled is true; once enabled, the override stays on, since nothing
     * here turns it off.
     */
    private var overrideCount = -1

    private val currentPurchaseCount: Int
        get() = when {
            overrideEnabled -> overrideCount
            else -> BuyChannelInfo.getInstance().getChannelType()
        }

    @JvmStatic
    fun isNotAllowedCount() = lacksAllowedCount()

    @JvmStatic
    fun isAllowedCount() = hasAllowedCount()

    @JvmStatic
    fun lacksAllowedCount() = !hasAllowedCount()

    /**
     * Example: if the channel type is 3, it is in the array, so this returns true and both negated
     * variants return false.
     */
    @JvmStatic
    fun hasAllowedCount() = allowedCounts.any { it: Int ->
        currentPurchaseCount == it
    }

    fun getOverrideCount() = overrideCount

    fun isOverrideEnabled() = overrideEnabled

    fun enableOverride(debugActivity: DebugToolsActivity, count: Int) {

            overrideEnabled = true

            overrideCount = count
    }
}
