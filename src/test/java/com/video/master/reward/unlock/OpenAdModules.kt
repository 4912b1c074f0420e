package com.video.master.reward.unlock

import app.ads.AdSdkInit
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.google.android.gms.ads.StubAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.adsdk.config.AdConfigBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.router.AdComponentProvider
import com.video.adsdk.router.AdModuleListener
import com.video.master.application.AdRouteBridge
import org.greenrobot.eventbus.Subscribe
import org.robolectric.RuntimeEnvironment

/**
 * The app's own ad bridge, except that it holds no module back: while the product's reward switch
 * is off the app loads only splash ads, and a test of the other ads' rules starts the SDK with this.
 */
object OpenAdModules : AdComponentProvider by AdRouteBridge {
    override fun getModuleListener(): AdModuleListener =
        object : AdModuleListener by AdRouteBridge.getModuleListener() {
            override fun isBlocked(moduleId: Int) = false
        }

    /**
     * Switches [virtualId] on (at most once every [interval] minutes), serves its module with one
     * Google source of the given kind, and hands the stand-ins [ad] for the next load.
     */
    @JvmStatic
    @JvmOverloads
    fun serve(virtualId: Int, onlineAdvType: Int, ad: Any, interval: Int = 0) {
        AdConfigManager.setConfigs(listOf(AdConfigBean().apply {
            adSwitch = "1"
            adInterval = interval
            this.virtualId = virtualId.toString()
        }))
        AdSdkApi.serveModule(virtualId, BaseModuleDataItemBean(virtualId, 8, onlineAdvType, listOf("unit")))
        StubAds.serve(ad)
    }

    /** The stay-page position (1004): the SDK started with this bridge, module 9435 served with a Google interstitial. */
    @JvmStatic
    fun serveStayPageAd() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), this)
        serve(9435, 2, InterstitialAd())
    }

    /** Nothing served, no config, and the SDK started by the app's own bridge on this test's application. */
    @JvmStatic
    fun reset() {
        AdSdkApi.clearModules()
        StubAds.clear()
        AdConfigManager.setConfigs(ArrayList())
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge)
    }

    /** Records each ad event as "position:type". */
    class Recorder {
        @JvmField
        val events = ArrayList<String>()

        @Subscribe
        fun onAdEvent(event: AdEvent) {
            events.add("${event.adId}:${event.eventType}")
        }
    }
}
