/*
 * Loads and shows one position's app-open ad. requestShow goes through
 * AdCacheManager.loadOrUseCache. A loaded AdModuleInfoBean whose first ad object is an AppOpenAd
 * is wrapped in LoadedAppOpenAd, which counts as ready only until shown and reports clicks, shows
 * and closes with that module. showWhenReady shows at once when an ad is ready; otherwise it sets
 * showRequested, so the next successful load or requestShow shows the ad on the current activity.
 */
package com.video.adsdk.engine

import android.app.Activity
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.router.AdEnvironmentProvider
import java.util.concurrent.atomic.AtomicBoolean

class  AppOpenAdController(private val positionId: Int) {

    private var callback: AppOpenAdListener? = null
    /**
     * Only ever set to true in this class, so once a show was requested, every later ready ad is
     * shown automatically.
     */
    private val showRequested = AtomicBoolean(false)
    private var ad: AppOpenAdShowable? = null

    interface AppOpenAdListener {
        fun onLoaded(controller: AppOpenAdController)
        fun onLoadFailed(controller: AppOpenAdController)
        fun onShown()
        fun onShowFailed()
        fun onDismissed()
    }

    private fun isAdReady() = ad?.isReady() == true

    fun isEnabled() = AdConfigManager.canShow(positionId)

    fun showWhenReady() {
        if (isAdReady()) {
            showOnTopActivity()
        } else {
            showRequested.set(true)
        }
    }

    /**
     * Does nothing when AdEnvironmentProvider has no current activity; showRequested stays as it
     * was.
     */
    fun showOnTopActivity() {
        val topActivity = AdEnvironmentProvider.getCurrentActivity()
        if (topActivity != null) {
            showAd(topActivity)
        }
    }

    fun showAd(activity: Activity) {
        ad?.show(activity)
        // Dropping the cache entry makes the next requestShow load a new ad instead of getting the
        // shown one back from the cache.
        AdCacheManager.removeEntry(positionId)
    }

    fun requestShow(forceShow: Boolean) {
        // With forceShow, a disabled position fails at once without loading; without it, isEnabled
        // is not checked.
        if (forceShow && !isEnabled()) {
            callback?.onLoadFailed(this)
            return
        }
        if (isAdReady()) {
            if (showRequested.get()) {
                showOnTopActivity()
            }
        } else {
            // If a load for this position is already in flight, this callback never fires.
            AdCacheManager.loadOrUseCache(positionId, object : AdLoadCallback2 {
                override fun onAdFailed(code: Int) {
                    callback?.onLoadFailed(this@AppOpenAdController)
                }

                override fun onAdLoaded(entity: Any) {
                    "onAdLoaded: ${entity.javaClass}"
                    // Any other entity, or a bean without an AppOpenAd, leaves ad as it was; the
                    // show below still runs if one was requested.
                    if (entity is AdModuleInfoBean) {
                        entity.apply {
                            val firstAdObject = entity.firstAdObject()
                            val appOpenAd = firstAdObject as? AppOpenAd
                            if (appOpenAd != null) {
                                // Inside apply, this is the bean, which is kept for event
                                // reporting.
                                ad = LoadedAppOpenAd(positionId, appOpenAd, this)
                                callback?.let { ad?.setCallback(it) }
                                callback?.onLoaded(this@AppOpenAdController)
                            }
                        }
                    }
                    if (showRequested.get()) {
                        showOnTopActivity()
                    }
                }
            })
        }
    }

    private interface AppOpenAdShowable {
        fun isReady(): Boolean
        fun show(activity: Activity)
        fun setCallback(callback: AppOpenAdListener)
    }

    private class LoadedAppOpenAd(
        private val positionId: Int,
        private val appOpenAd: AppOpenAd,
        private val module: AdModuleInfoBean
    ) : AppOpenAdShowable {

        private var callback: AppOpenAdListener? = null
        private var shown = false

        override fun isReady(): Boolean {
            return appOpenAd != null && !shown
        }

        override fun show(activity: Activity) {
            // Set before show, so the shown, clicked and dismissed events reach the listener and
            // AdEventReporter.
            appOpenAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdClicked() {
                    super.onAdClicked()
                    AdEventReporter.reportClick(positionId, module)
                }

                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    callback?.onDismissed()
                    AdEventReporter.reportClose(positionId, module)
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    super.onAdFailedToShowFullScreenContent(error)
                    callback?.onShowFailed()
                }

                override fun onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent()
                    callback?.onShown()
                    AdEventReporter.reportShow(positionId, module)
                }
            }
            // Set before the SDK show call, so isReady turns false even if the ad then fails to
            // show.
            shown = true
            appOpenAd.show(activity)
        }

        override fun setCallback(callback: AppOpenAdListener) {
            this.callback = callback
        }
    }

}
