/*
 * Looks up an ad position's display name, with a generic fallback.
 */
@file:JvmName("AdPositionNames")

package com.video.adsdk.util

import com.video.adsdk.engine.AdCacheManager

/**
 * 广告位名称
 */
fun nameOf(adId: Int): String {
    return AdCacheManager.configs?.get(adId)?.positionName ?: "未知广告位"
}
