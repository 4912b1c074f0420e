/*
 * Sets the ad configs through AdConfigManager.setConfigs and checks its answers from canShow,
 * checkCanShow and canShowAfterBackground. Each test starts from cleared ad preferences and ends
 * with an empty config list. Without configs some positions are off and others on. A recorded show
 * blocks showing again within the interval while loading still passes, and a switch of 0 blocks
 * both. The return from background is checked against the hot-splash position's interval.
 */
package com.video.adsdk.config

import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.router.AdEnvironmentProvider
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules that decide whether a position may load or show an ad. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdConfigManagerTest {

    @Before
    fun setUp() {
        AdEnvironmentProvider.context = RuntimeEnvironment.getApplication()
        // Clears the preferences at once so nothing stored by an earlier test is read.
        AdEnvironmentProvider.getSpPreferences().edit().clear().commit()
    }

    @After
    fun tearDown() {
        AdConfigManager.setConfigs(emptyList())
    }

    /**
     * Links the config to a position through the position's virtual id as a string; the tests use
     * adSwitch 1 for on and 0 for off.
     */
    private fun config(position: Int, switch: String, interval: Int) = AdConfigBean().apply {
        adSwitch = switch
        adInterval = interval
        virtualId = AdCacheManager.getVirtualId(position).toString()
    }

    @Test
    fun withoutConfigListedPositionsStayOffAndOthersAreOn() {
        AdConfigManager.setConfigs(emptyList())
        assertFalse(AdConfigManager.canShow(AdPosition.SPLASH_FIRST_COLD))
        assertFalse(AdConfigManager.canShow(AdPosition.RETAIN_CLOSE))
        assertTrue(AdConfigManager.canShow(AdPosition.REWARD_INNER))
        // An empty list leaves isConfigured false.
        assertFalse(AdConfigManager.isConfigured)
    }

    @Test
    fun aShownAdWaitsForItsIntervalButMayStillLoadAndASwitchedOffPositionDoesNeither() {
        val position = AdPosition.REWARD_INNER
        AdConfigManager.setConfigs(listOf(config(position, "1", 5)))
        assertTrue(AdConfigManager.canShow(position))

        // Recording a show starts the interval: canShow turns false, yet checkCanShow with true
        // still passes, which the test reads as loading still being allowed.
        AdConfigManager.recordShowTime(position)
        assertFalse(AdConfigManager.canShow(position))
        assertTrue(AdConfigManager.checkCanShow(position, true))

        // Replacing the configs with switch 0 blocks both checks.
        AdConfigManager.setConfigs(listOf(config(position, "0", 0)))
        assertFalse(AdConfigManager.checkCanShow(position, true))
        assertFalse(AdConfigManager.canShow(position))
    }

    @Test
    fun returnFromBackgroundShowsOnlyAfterTheHotSplashInterval() {
        AdConfigManager.setConfigs(listOf(config(AdPosition.SPLASH_OTHER_HOT, "1", 3)))
        val now = System.currentTimeMillis()
        // With interval 3 on the hot splash, a return 120 000 ms later is refused and 200 000 ms
        // later allowed, so the limit falls between them; a background time of 0 is refused too.
        assertFalse(AdConfigManager.canShowAfterBackground(0L))
        assertFalse(AdConfigManager.canShowAfterBackground(now - 120_000L))
        assertTrue(AdConfigManager.canShowAfterBackground(now - 200_000L))
    }
}
