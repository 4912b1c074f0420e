/*
 * Keeps the current ad, plus a payload that still holds the last non-null ad after currentAd is
 * set to null; clear() resets both.
 */
package com.video.adsdk.engine

class AdResultHolder {
    // 当前持有的广告
    var currentAd: Any? = null
        set(value){
            field = value
            value?.also {
                payload = it
            }
        }

    // 真正传递的广告
    var payload: Any? = null

    fun clear() {
        currentAd = null
        payload = null
    }
}
