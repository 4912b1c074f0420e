/*
 * Starts the ad stack at application start. init fills the shared AdEnvironmentProvider with the
 * context, business info and global callback, and registers it for activity lifecycle events. It
 * then starts the TT, AdMob and AppLovin SDKs and finally AdSdkApi, which reads the business info
 * stored in the first step. Only the AppLovin step is guarded and sets the isInitialized flag, so
 * a throw from any other step propagates out of init.
 */
package app.ads

import android.app.Application
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cs.bd.ad.AdSdkApi
import com.cs.bd.ad.params.ClientParams
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.video.adsdk.config.AdConfigBean
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.router.AdComponentProvider
import com.video.adsdk.router.AdEnvironmentProvider

object AdSdkInit {
    /**
     * Becomes true once initAppLovin returns without throwing and is never reset; it does not wait
     * for the asynchronous initializeSdk callback.
     */
    private var isInitialized = false

    @JvmStatic
    fun init(application: Application, adComponentProvider: AdComponentProvider) {
        val adEnvironmentProvider = AdEnvironmentProvider
        adEnvironmentProvider.context = application
        adEnvironmentProvider.business = adComponentProvider.getBusinessInfo()
        adEnvironmentProvider.globalAdCallback = adComponentProvider.getModuleListener()
        // The provider must be filled before the SDK steps below, because initTtAds and initAdSdk
        // read it.
        application.registerActivityLifecycleCallbacks(adEnvironmentProvider)

        initTtAds(application)
        initAdMob(application)
        // If AppLovin setup throws, the flag stays false, but initAdSdk still runs afterward.
        try {
            initAppLovin(application)
            isInitialized = true
        } catch (t: Throwable) {
            t.printStackTrace()
        }
        initAdSdk(application)
    }

    private fun initAppLovin(application: Application) {
        // The mediation provider is set before initializeSdk so that it applies to this
        // initialization.
        AppLovinSdk.getInstance(application).setMediationProvider("max")
        AppLovinSdk.getInstance(application).initializeSdk { configuration: AppLovinSdkConfiguration ->
            onAppLovinInitialized(
                configuration
            )
        }
        AppLovinSdk.getInstance(application).getSettings().setVerboseLogging(false)
    }

    private fun onAppLovinInitialized(configuration: AppLovinSdkConfiguration) {
    }

    private fun initAdMob(application: Application) {
        MobileAds.initialize(application) { onAdMobInitialized(it) }
    }

    private fun initAdSdk(application: Application) {
        val businessInfo = AdEnvironmentProvider.business
        val enableLog = AdEnvironmentProvider.isInitialized()
        AdSdkApi.setEnableLog(enableLog)
        // The channel, timeout and debug flag come from the business info, while the test server
        // is switched off regardless of isDebug.
        val params = ClientParams(
            businessInfo.getBuyUserChannel(),
            businessInfo.getTimeoutMillis(),
            businessInfo.isDebug()
        )
        AdSdkApi.setTestServer(false)

        AdSdkApi.initSDK(
            application, application.getPackageName(), businessInfo.getAppName(),
            businessInfo.getAppId(), businessInfo.getChannelId().toString(), params
        )
    }

    private fun onAdMobInitialized(status: InitializationStatus) {
    }

    private fun initTtAds(application: Application) {
        val config = TTAdConfig.Builder()
            .appId("5175147")
            .supportMultiProcess(false)
            .coppa(0)
            .debug(AdEnvironmentProvider.isInitialized())
            .build()
        TTAdSdk.init(application, config, TtInitCallback())
    }

    fun isInitialized(): Boolean {
        return isInitialized
    }

    fun setAdConfigs(configs: List<AdConfigBean>) {
        AdConfigManager.setConfigs(configs)
    }
}
