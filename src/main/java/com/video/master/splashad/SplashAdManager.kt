/*
 * Loads app-open ads per position through AdCacheManager, receives load results as EventBus
 * events, and shows each ad on the foreground ComponentActivity once that activity resumes. For
 * the first cold-start position, display also waits on a remote AB response: pendingAd and
 * splashConfigEnabled are shared so that whichever of the ad load and the config response arrives
 * second starts the display. showingPositions marks ads from the show call until dismissal or show
 * failure, and clearPending then completes the LiveData that getSplashResult hands to waiting
 * screens. skippedOwners records screens already told to continue, so a later resume on them does
 * not start an ad.
 */
package com.video.master.splashad

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.annotation.UiThread
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import com.cpcphone.abtestcenter.AbtestCenterService
import com.cs.bd.ad.bean.AdModuleInfoBean
import com.cs.utils.net.request.THttpRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.video.adsdk.config.AdConfigManager
import com.video.adsdk.config.AdPosition
import com.video.adsdk.engine.AdCacheManager
import com.video.adsdk.engine.AdCore
import com.video.adsdk.engine.AdEvent
import com.video.adsdk.engine.AdEventReporter
import com.video.adsdk.engine.firstAdObject
import com.video.adsdk.router.AdEnvironmentProvider
import com.video.adsdk.util.nameOf
import com.video.master.abtest.ABTest
import com.video.master.abtest2.AbTestManager
import com.video.master.ad.own.view.MediaOwnSplashAd
import com.video.master.application.EventBusHelper
import com.video.master.application.ThreadUtils
import com.video.master.buychannel.BuyChannelInfo
import com.video.master.function.home.LauncherActivity
import com.video.master.subscribe.PayManager
import com.video.master.utils.CountryUtils
import com.video.master.utils.JsonUtils
import com.video.master.utils.SpUtils
import com.video.master.utils.TimeUtils
import com.video.master.utils.clientinfo.DeviceIds
import com.video.master.utils.device.AppFlags
import com.video.master.utils.log.DebugLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 开屏广告管理.
 */
object SplashAdManager {

    private const val TAG = "SplashAdManager"

    /**
     * 首次开屏AB配置是否开启.
     */
    private var splashConfigEnabled: Boolean = false

    /**
     * 缓存已加载好的首次开屏广告, 如果后台配置开启了开屏广告,
     * 就拿这个广告去展示.
     */
    private var pendingAd: AdPackage? = null

    /**
     * 当前正在展示广告的位置.
     */
    private val showingPositions: MutableSet<Int> = mutableSetOf()

    /**
     * 展示结果通知.
     */
    private val pendingResults: MutableMap<Int, MutableLiveData<Int>> = mutableMapOf()

    /**
     * 已直接通知跳转的容器 hashCode.
     */
    private val skippedOwners = mutableSetOf<Int>()

    /**
     * Registration happens when the object is first touched, so onAdEvents only receives ad events
     * from that point on.
     */
    init {
        EventBusHelper.register(this)
    }

    /**
     * Emits 1 when the caller may move on. If nothing is showing for the position, it returns a
     * LiveData already holding 1 and remembers the owner; otherwise every caller for that position
     * shares one LiveData that clearPending completes after the ad closes.
     */
    @UiThread
    fun getSplashResult(adPosition: Int, owner: LifecycleOwner): LiveData<Int> {
        if (!showingPositions.contains(adPosition)) {
            DebugLog.debug(TAG, "广告此刻没有进行展示, 直接通知跳转")
            // Owners are tracked by hashCode, so the resume observer in tryDisplaySplashAd will
            // not show an ad over a screen that was already told to continue.
            skippedOwners.add(owner.hashCode())
            return MutableLiveData<Int>().apply {
                value = 1
            }
        }

        DebugLog.debug(TAG, "广告正在展示或即将展示, 等待广告关闭")
        return pendingResults[adPosition] ?: MutableLiveData<Int>().also {
            // pending operation space so we can send msgs.
            pendingResults[adPosition] = it
        }
    }

    /**
     * 请求开屏广告, 首次开屏位先请求AB配置, 其他位置由 {@link AdConfigManager#canShow(int)} 判断是否请求.
     */
    fun requestSplashAd(context: Context, adPosition: Int) {
        // The first cold position skips the local canShow gate and starts the AB request instead;
        // its ad is later shown only once splashConfigEnabled is true.
        if (adPosition == AdPosition.SPLASH_FIRST_COLD) {
            // 首次开屏位, 请求AB配置判断是否展示首次开屏广告.
            initAbTest(context)
        } else if (!AdConfigManager.canShow(adPosition)) {
            // 先本地判断是否允许加载广告
            return
        }

        // The purchase check comes after initAbTest, so on the first cold position the AB request
        // is still sent for purchasers, but no ad is loaded.
        if (PayManager.isPurchased()) {
            // 已购买, 就不弹开屏
            return
        }

        // 到此, 加载广告
        AdCacheManager.loadOrUseCache(adPosition)
        DebugLog.debug(TAG, "请求开屏广告:${nameOf(adPosition)}")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAdEvents(event: AdEvent) {
        val adPosition = event.adId
        // Positions without preload support are ignored, so only ads that come through
        // AdCacheManager's preload path are handled here.
        if (!AdCacheManager.supportsPreload(adPosition)) {
            return
        }

        if (event.eventType == AdCore.EventType.LOADED) {
            DebugLog.debug(TAG, "Ad load success:${nameOf(adPosition)}")

            // A LOADED event without data is dropped; bindAd sets appOpenAd only when the data is
            // an AdModuleInfoBean whose first ad object is an AppOpenAd.
            val adObject = event.data ?: return
            val adPackage = AdPackage(adPosition)
            adPackage.bindAd(adObject)

            // The first cold ad is parked in pendingAd and shown now only if the config has
            // already arrived; otherwise AbtestResponseListener shows it when the config comes in.
            // Other positions are shown as soon as they load.
            if (event.adId == AdPosition.SPLASH_FIRST_COLD) {
                pendingAd = adPackage
                if (splashConfigEnabled) {
                    DebugLog.debug(TAG, "广告配置开启且拿到广告, 展示广告...")
                    tryDisplaySplashAd(pendingAd!!)
                }
            } else {
                tryDisplaySplashAd(adPackage)
            }
        } else if (event.eventType == AdCore.EventType.FAILED) {
            DebugLog.debug(TAG, "广告加载失败:${nameOf(adPosition)}")
        }
    }

    /**
     * 是否是被屏蔽展示的ui页面.
     */
    private fun isBlockedActivity(activity: Activity): Boolean {
        // Matching is by substring of the class name, so any activity from the Google Play
        // services or AppLovin packages is blocked.
        val className = activity.javaClass.name
        if (className.contains("com.google.android.gms")) {
            return true
        }
        if (className.contains("com.applovin")) {
            return true
        }

        return false
    }

    /**
     * Does not show the ad directly: it attaches an observer to the current activity, and the show
     * happens on that activity's ON_RESUME, which Lifecycle delivers at once if the activity is
     * already resumed. A true immediate marks a retry from postShowDelayed and stops further
     * retries, so a chain is at most one retry long.
     */
    private fun tryDisplaySplashAd(adPackage: AdPackage, immediate: Boolean = false) {
        adPackage.appOpenAd ?: return
        val topActivity = AdEnvironmentProvider.getCurrentActivity() ?: return
        if (isBlockedActivity(topActivity)) {
            DebugLog.debug(TAG, "当前页面屏蔽广告展示, skip => ${adPackage.adPosition}")
            return
        }

        // The show path depends on the androidx Lifecycle, so any other kind of top activity gets
        // no ad.
        if (topActivity !is ComponentActivity) {
            return
        }
        // Limits each observer to one show attempt, since ON_RESUME can fire many times.
        val notified = AtomicBoolean(false)
        topActivity.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(owner: LifecycleOwner) {
                if (notified.get()) {
                    return
                }

                if (skippedOwners.contains(owner.hashCode())) {
                    DebugLog.debug(TAG, "当前容器已经通知跳转, 不再尝试展示...")
                    return
                }

                // Set before doShowAd, so this observer neither tries again on later resumes nor
                // schedules a retry on destroy, whatever doShowAd decides.
                notified.set(true)
                // The owner is the activity this observer was added to, which the earlier check
                // confirmed is a ComponentActivity, so the cast holds.
                doShowAd(owner as ComponentActivity, adPackage, this)
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {
                // Clearing the hash on destroy keeps skippedOwners small and stops a later
                // activity that happens to reuse the same hash from being skipped.
                skippedOwners.remove(owner.hashCode())
                if (immediate) return

                // If the activity died before any resume attempted a show, one more attempt is
                // made on whatever activity is current shortly after.
                if (!notified.get()) {
                    DebugLog.debug(TAG, "上一个展示的容器已销毁且广告没有展示, 尝试当前resume的activity")
                    postShowDelayed(adPackage = adPackage)
                }
            }
        })
    }

    /**
     * @return 是否需要拦截开屏广告展示.
     */
    private fun isSplashBlocked(topActivity: ComponentActivity, adPosition: Int): Boolean {
        // Only one splash ad is shown at a time, across all positions.
        if (showingPositions.isNotEmpty()) {
            DebugLog.debug(TAG, "当前已经正在展示开屏广告, 不再重复展示")
            return true
        }

        when (adPosition) {
            // Cold-start ads are shown only over LauncherActivity, compared by simple class name.
            AdPosition.SPLASH_FIRST_COLD,
            AdPosition.SPLASH_OTHER_COLD -> {
                // apply only in main ui.
                if (topActivity.javaClass.simpleName != LauncherActivity::class.simpleName) {
                    return true
                }
            }
            // For the hot-start position, the time stored under key_background_time (0 if never
            // saved) is passed to AdConfigManager.canShowAfterBackground, which decides whether
            // enough time has passed. Any position not listed here passes.
            AdPosition.SPLASH_OTHER_HOT -> {
                val startBackgroundTime = SpUtils.getLong("key_background_time", 0L)
                val canShow: Boolean = AdConfigManager.canShowAfterBackground(startBackgroundTime)
                if (!canShow) {
                    DebugLog.debug(TAG, "热启动广告展示被展示间隔拦截.")
                    return true
                }
            }
        }

        return false
    }

    private fun doShowAd(
        topActivity: ComponentActivity,
        adPackage: AdPackage,
        observer: LifecycleObserver
    ) {
        if (isSplashBlocked(topActivity, adPackage.adPosition)) {
            return
        }

        DebugLog.debug(TAG, "调用展示开屏广告, 展示容器owner:$topActivity, ${adPackage.adPosition}")
        // Added before show, so from now on getSplashResult makes callers wait for the close;
        // clearPending removes it again.
        showingPositions.add(adPackage.adPosition)

        // The callback is set before show so that dismissal and show failure both reach
        // clearPending.
        adPackage.appOpenAd?.fullScreenContentCallback =
            AdShowCallback(adPackage)
        adPackage.appOpenAd?.show(topActivity)

        // After one show the observer is detached, and this position's entry is dropped from
        // AdCacheManager.
        topActivity.lifecycle.removeObserver(observer)
        AdCacheManager.removeEntry(adPackage.adPosition)
    }

    private fun clearPending(adPackage: AdPackage) {
        val adPosition = adPackage.adPosition
        val pendingLiveData = pendingResults[adPosition]
        if (pendingLiveData != null) {
            // LiveData.setValue only works on the main thread, so postValue is used from any other
            // thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                pendingLiveData.value = 1
            } else {
                pendingLiveData.postValue(1)
            }
            // The entry is removed so that a later show at this position gets a fresh LiveData
            // rather than one already holding 1.
            pendingResults.remove(adPosition)
            DebugLog.debug(TAG, "signal pending actions.")
        }

        // The position is freed even when no one was waiting, which lets isSplashBlocked allow the
        // next splash ad.
        showingPositions.remove(adPosition)
    }

    private fun postShowDelayed(adPackage: AdPackage) {
        // Retries on the main thread after 100 ms with immediate set, so this retry will not
        // schedule another when its activity is destroyed.
        ThreadUtils.runOnMainDelayed({ tryDisplaySplashAd(adPackage, true) }, 100L)
    }

    /**
     * 获取开始开屏AB实验, 是否支持首次开屏广告.
     */
    private fun initAbTest(context: Context) {
        // Sends a one-off AB request built from device, country, channel and install data. A
        // request exception is only printed, and error callbacks do nothing, which leaves
        // splashConfigEnabled false, so the first cold ad is parked but not shown.
        val builder: AbtestCenterService.Builder = AbtestCenterService.Builder()
        builder.testIds(intArrayOf(1031))
        builder.appId(201)
        builder.channelId(295)
        builder.deviceId(AppFlags.getDeviceId(context))
        builder.country(CountryUtils.getCountry())
        builder.buyChannel(BuyChannelInfo.getInstance().getChannel())
        builder.entrance(AbTestManager.defaultEntrance)
        builder.installDays(TimeUtils.getInstallDays())
        builder.advertisingId(DeviceIds.getAdvertisingId(context))
        builder.upgradeType(if (!ABTest.getInstance().isUpgradeUser) 2 else 1)
        builder.channelType(BuyChannelInfo.getInstance().getChannelType())
        val service: AbtestCenterService =
            builder.build(context)
        try {
            service.request(AbtestResponseListener())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true at the first cfgs item whose ad_ids equals the virtual id set for
     * SPLASH_FIRST_COLD and whose ad_switch is the string "1". For example, with a virtual id of 7
     * and items {ad_ids 7, ad_switch "0"} and {ad_ids 7, ad_switch "1"}, the first item fails and
     * the second returns true. Unparsable data, a missing or empty cfgs array, or no matching item
     * gives false.
     */
    private fun parseFirstSplashConfig(abTestData: String?): Boolean {
        DebugLog.debug(TAG, "首次开屏AB-json:$abTestData")
        val jsonObj: JSONObject = AbTestManager.extractInfos(abTestData) ?: return false
        try {
            val jsonArray = jsonObj.optJSONArray("cfgs")
            // A missing cfgs array ends the parse with false.
            val len: Int = jsonArray?.length() ?: return false
            if (len > 0) {
                for (i in 0 until len) {
                    val item = jsonArray.optJSONObject(i)
                    val virtualId: Int =
                        AdCacheManager.getVirtualId(AdPosition.SPLASH_FIRST_COLD)
                    // ad_ids is matched against the virtual id configured for 1001, not against the
                    // position number.
                    val itemVirtualId: Int = item.optInt("ad_ids")
                    val switchValue = item.optString("ad_switch")
                    if (itemVirtualId == virtualId) {
                        "parseFirstSplashAdConfig: ${JsonUtils.toJsonString(item)}"
                    }

                    val result: Boolean = itemVirtualId == virtualId && "1" == switchValue
                    if (result) {
                        DebugLog.debug(TAG, "判断首次开屏AB配置开启")
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception during the scan, including one from an entry that is not a JSON
            // object, is caught, and the result is false.
            e.printStackTrace()
        }

        return false
    }

    /**
     * 刷新开屏广告是否允许展示.
     */
    private class AbtestResponseListener : AbtestCenterService.ResponseCallback {
        /**
         * The flag is only ever set to true here and is never reset, so once it is on, later
         * first-cold loads in onAdEvents are shown at once.
         */
        override fun onResponse(response: String?) {
            if (parseFirstSplashConfig(response)) {
                splashConfigEnabled = true

                // 拿到配置且有广告, 展示广告.
                val adPackage = pendingAd
                if (adPackage != null) {
                    DebugLog.debug(TAG, "广告配置开启且拿到广告, 展示广告...")
                    tryDisplaySplashAd(adPackage)
                }
            }
        }

        override fun onError(request: THttpRequest?, content: String?, code: Int) {
        }

        override fun onException(request: THttpRequest?, error: Int) {
        }
    }

    /**
     * Being a data class with only adPosition in its constructor, two packages for the same
     * position compare equal whatever ads they hold.
     */
    data class AdPackage(val adPosition: Int) {
        var appOpenAd: AppOpenAd? = null
            private set

        private var mediaSplashAd: MediaOwnSplashAd? = null

        var moduleInfo: AdModuleInfoBean? = null
            private set

        /**
         * Data of any other type, or a module whose first ad object is not an AppOpenAd, leaves
         * appOpenAd null, and tryDisplaySplashAd then returns at once.
         */
        fun bindAd(adObject: Any?) {
            if (adObject is AdModuleInfoBean) {
                moduleInfo = adObject
                appOpenAd = adObject.firstAdObject() as? AppOpenAd
            } else if (adObject is MediaOwnSplashAd) {
                mediaSplashAd = adObject
            }
        }
    }

    private class AdShowCallback(private val adPackage: AdPackage) : FullScreenContentCallback() {
        /**
         * 点击以后回调.
         */
        override fun onAdClicked() {
            super.onAdClicked()
            AdEventReporter.reportClick(adPackage.adPosition, adPackage.moduleInfo)
        }

        /**
         * 广告页被关闭以后回调
         */
        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            AdEventReporter.reportClose(adPackage.adPosition, adPackage.moduleInfo)
            // Both the close and a failed show end in clearPending, releasing waiting screens and
            // freeing the position for the next splash ad.
            clearPending(adPackage)
        }

        /**
         * 广告页没有显示成功回调.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            clearPending(adPackage)
        }

        /**
         * 广告页开始显示回调.
         */
        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // The show is reported when the full-screen content actually appears, not when show is
            // called in doShowAd.
            AdEventReporter.reportShow(adPackage.adPosition, adPackage.moduleInfo)
            DebugLog.debug(TAG, "admob send show event.")
        }
    }
}
