/*
 * Receives either the loaded ad object or a numeric failure code.
 */
package com.video.adsdk.engine

interface AdLoadCallback2 {
    fun onAdLoaded(ad: Any)
    fun onAdFailed(errorCode: Int)
}
