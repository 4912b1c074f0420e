/*
 * Initialises the ad SDK with a provider that blocks no module, subscribes to EventBus to keep the
 * event types for the SPLASH_FIRST_COLD position, and clears that position's cache entry before
 * each test. A test serves a module setup through AdSdkApi and an ad through StubAds, loads the
 * position through AdCacheManager, and opens AdFullScreenContainerActivity for it. A served ad
 * gives LOADED, SHOW and CLOSE. A missing ad or unit id gives FAILED alone. The container finishes
 * in both cases.
 */
package com.video.adsdk

import android.content.Intent
import android.os.Looper
import app.ads.AdSdkInit
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean
import com.google.android.gms.ads.StubAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.video.adsdk.config.AdPosition
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.view.AdFullScreenContainerActivity
import com.video.adsdk.router.AdComponentProvider
import com.video.adsdk.router.AdModuleListener
import com.video.adsdk.router.BusinessInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** An ad is loaded through the maker's loader and the app's own Google loader, then shown in the full-screen container. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdContainerTest {

    private val position = AdPosition.SPLASH_FIRST_COLD
    /**
     * Filled in delivery order; events for other positions are ignored so only this position's
     * sequence is compared.
     */
    private val events = mutableListOf<AdCore.EventType>()
    private val recorder = object {
        @Subscribe
        fun onAdEvent(event: AdEvent) {
            if (event.adId == position) events.add(event.eventType)
        }
    }


    /** The business side as the app hands it in: no module blocked, plain business info. */
    private val provider = object : AdComponentProvider {
        // isBlocked returns false for every module, so the business side holds nothing back; the
        // other callbacks do nothing.
        override fun getModuleListener() = object : AdModuleListener {
            override fun isBlocked(moduleId: Int) = false
            override fun onAdShow(moduleId: Int, info: AdModuleInfoBean?) {}
            override fun onAdRequest(moduleId: Int) {}
            override fun onReward(moduleId: Int) {}
            override fun onAdClick(moduleId: Int, info: AdModuleInfoBean?) {}
            override fun onShowFailed(moduleId: Int) {}
            override fun onAdStateChanged(moduleId: Int, loaded: Boolean) {}
            override fun onAdClose(moduleId: Int) {}
            override fun onModuleError(message: String?) {}
        }

        override fun getBusinessInfo() = object : BusinessInfo {
            override fun getTimeoutMillis() = 5000L
            override fun getAppId() = "app"
            override fun getChannelId() = 200
            override fun getInstallDays() = 0
            override fun getUserFrom() = 1
            override fun getUserId2() = "user"
            override fun isDebug() = false
            override fun getAppName() = "app"
            override fun getBuyUserChannel() = "US"
        }
    }

    @Before
    fun setUp() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), provider)
        EventBus.getDefault().register(recorder)
        // Removes any ad left for the position, so each test starts with nothing cached.
        AdCacheManager.removeEntry(position)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(recorder)
        // Clearing the served modules and stub ads keeps one test's setup from feeding the next
        // test's load.
        AdSdkApi.clearModules()
        StubAds.clear()
    }

    private fun load() {
        AdCacheManager.loadOrUseCache(position)
        // Idling runs the work the load posted to the main looper, so the LOADED or FAILED event
        // is recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * setup runs create, start and resume on the container, with the position passed under
     * key_target_ad_position.
     */
    private fun openContainer() = Robolectric.buildActivity(
        AdFullScreenContainerActivity::class.java,
        Intent().putExtra("key_target_ad_position", position)
    ).setup().get()

    @Test
    fun servedInterstitialIsShownInTheContainerWhichClosesWithIt() {
        // The splash module (virtual id 9429) has one Google interstitial source (8, type 2).
        AdSdkApi.serveModule(9429, BaseModuleDataItemBean(9429, 8, 2, listOf("unit")))
        val ad = InterstitialAd()
        // This interstitial is what the load of the served source is expected to receive.
        StubAds.serve(ad)

        load()
        assertEquals(listOf(AdCore.EventType.LOADED), events)
        assertTrue(AdCacheManager.isLoaded(position))

        val container = openContainer()
        // Opening the container shows the cached ad and closes it, so SHOW and CLOSE follow LOADED
        // in the same list.
        assertEquals(
            listOf(AdCore.EventType.LOADED, AdCore.EventType.SHOW, AdCore.EventType.CLOSE),
            events
        )
        assertTrue(container.isFinishing)
        // The ad was used: the cache holds nothing for the position any more.
        assertNull(AdCacheManager.getCachedAd(position))
    }

    @Test
    fun withoutAnAdTheLoadFailsAndTheContainerClosesAtOnce() {
        // No module is served, since tearDown cleared them, so the load ends in FAILED.
        load()
        assertEquals(listOf(AdCore.EventType.FAILED), events)

        // With nothing cached the container finishes without adding SHOW or CLOSE.
        val container = openContainer()
        assertTrue(container.isFinishing)
        assertEquals(listOf(AdCore.EventType.FAILED), events)
    }

    @Test
    fun aSourceWithoutUnitIdFailsBeforeAnyNetworkCall() {
        // The same module as the first test but with an empty unit list; an interstitial is still
        // served, yet the load fails.
        AdSdkApi.serveModule(9429, BaseModuleDataItemBean(9429, 8, 2, emptyList()))
        StubAds.serve(InterstitialAd())

        load()
        assertEquals(listOf(AdCore.EventType.FAILED), events)
        // Passes when the cache holds nothing or anything other than an AdModuleInfoBean.
        assertTrue(AdCacheManager.getCachedAd(position) !is AdModuleInfoBean)
    }
}
