/*
 * Caches ads for ad module 18 and decides when they may be shown. The constructor registers the
 * enum on the event bus either at once or after an AdSdkInitEvent, and requestAd does nothing
 * until then. A request passes through requestAdIfAllowed into loadAd, which sets the loading
 * flags. The matching AdLoadResultEvent clears those flags, wraps the results into the cache and
 * tells the listener. Click, show and close events for module 18 act on the cache. shouldShowAd
 * applies a daily show limit and a minimum interval, both read from preferences, and getAds counts
 * each retrieval as a show.
 */
package com.video.master.ad.manager;

import android.content.Context;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.video.master.advertising.AdRequester;
import com.video.master.advertising.AdTracker;
import com.video.master.advertising.bean.AdInfo;
import com.video.master.advertising.bean.AdWrapper;
import com.video.master.advertising.bean.AdWrapperFactory;
import com.video.master.advertising.event.AdClickEvent;
import com.video.master.advertising.event.AdCloseEvent;
import com.video.master.advertising.event.AdLoadResultEvent;
import com.video.master.advertising.event.AdReadyEvent;
import com.video.master.advertising.event.AdSdkInitEvent;
import com.video.master.advertising.event.AdShowEvent;
import com.video.master.application.AppComponents;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.preferences.PreferenceStore;
import com.video.master.statistics.StatisticsLogger;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.date.DateUtil;
import com.video.master.utils.log.AppLogger;
import com.video.master.utils.network.NetworkUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Enum singleton, so the constructor runs once, on the first access to INSTANCE.
 */
public enum ChooseMoreVideoReturnAdManager {
    INSTANCE;

    /**
     * Holds the wrapped ads from the last successful load. It is replaced as a whole on each load
     * and emptied on expiry, on a close event and in destroyAd.
     */
    private ArrayList<AdWrapper> ads;
    private ChooseMoreVideoReturnAdListener adListener;
    private Context context;
    /**
     * Becomes true only in registerEventBus; until then requestAdIfAllowed refuses every request.
     */
    private boolean initialized;
    /**
     * Set together with requestPending in loadAd and cleared together when the module 18 result
     * arrives; either one blocks a new request.
     */
    private boolean loading;
    /**
     * Wall-clock milliseconds of the last successful load; a value of 0 makes the cache count as
     * expired.
     */
    private long lastLoadTime;
    private boolean requestPending;

    public interface ChooseMoreVideoReturnAdListener {
        void onAdLoadFailed();

        void onAdLoaded();
    }

    ChooseMoreVideoReturnAdManager() {
        this.loading = false;
        this.initialized = false;
        this.context = WowApplication.getContext();
        this.ads = new ArrayList<>();
        // When the SDK is not yet ready, a one-off subscriber waits for its init event before this
        // instance is registered.
        if (AdRequester.isInitialized()) {
            registerEventBus();
        } else {
            // Subscribe only once the ad SDK reports that it is ready.
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AdSdkInitEvent event) {
                    // The helper unregisters itself first, so it reacts to a single init event
                    // only.
                    EventBusHelper.unregister(this);
                    ChooseMoreVideoReturnAdManager.this.registerEventBus();
                }
            });
        }
    }

    private void clearExpiredAds() {
        if (!isAdExpired() || this.ads == null) {
            return;
        }
        AppLogger.debug("ChooseAdManager", "广告过期，清除广告");
        this.ads.clear();
    }

    private void notifyAdUpdated() {
    }

    /**
     * The checks run in order, and the first one that fails logs and returns without requesting.
     */
    private void requestAdIfAllowed() {
        if (!this.initialized) {
            AppLogger.warn("ChooseAdManager", "正在初始化");
            return;
        }
        if (this.requestPending) {
            AppLogger.debug("ChooseAdManager", "广告已请求还未收到结果，不请求广告");
        } else if (this.loading) {
            AppLogger.warn("ChooseAdManager", "正在加载广告");
        } else if (!AppComponents.getInstance().getPreferences().getBoolean("key_choose_return_ad_open", false)) {
            AppLogger.warn("ChooseAdManager", "未拿到配置或AB下发配置为关");
        } else {
            // Expired ads are dropped first so that a stale batch does not block a refresh. For
            // example, ads loaded four hours ago leave the cache empty, and a load follows.
            clearExpiredAds();
            if (!this.ads.isEmpty()) {
                AppLogger.debug("ChooseAdManager", "广告未过期，不请求广告");
            } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
                AppLogger.debug("ChooseAdManager", "没有网络，不请求广告");
            } else {
                loadAd();
            }
        }
    }

    private void registerEventBus() {
        EventBusHelper.register(this);
        this.initialized = true;
    }

    // Loaded ads expire after three hours.
    private boolean isAdExpired() {
        // With lastLoadTime at 0, as after destroyAd, the difference is the whole current time, so
        // this is true.
        return System.currentTimeMillis() - this.lastLoadTime > 10800000;
    }

    private void loadAd() {
        this.loading = true;
        this.requestPending = true;
        System.currentTimeMillis();
        trackLoadStart();
        AppLogger.debug("ChooseAdManager", "联网请求广告");
        // The call is asynchronous; the answer comes back as an AdLoadResultEvent, which
        // onEventMainThread handles.
        AdRequester.getInstance().loadAd(18, 1, false);
        StatisticsLogger.logEvent("a000_inad_share_req");
    }

    private void onAdsReceived(ArrayList<AdWrapper> arrayList) {
        // Starts the expiry window from the moment of arrival, not from the time of the request.
        this.lastLoadTime = System.currentTimeMillis();
        ArrayList<AdWrapper> arrayList2 = this.ads;
        if (arrayList2 == null) {
            this.ads = new ArrayList<>();
        } else {
            arrayList2.clear();
        }
        // An empty incoming list leaves the cache empty, so hasAd stays false.
        this.ads.addAll(arrayList);
        notifyAdUpdated();
        ChooseMoreVideoReturnAdListener chooseMoreVideoReturnAdListener = this.adListener;
        if (chooseMoreVideoReturnAdListener != null) {
            chooseMoreVideoReturnAdListener.onAdLoaded();
        }
        // After the direct listener, other subscribers are told through the bus that an ad is
        // ready.
        EventBusHelper.post(new AdReadyEvent(true));
    }

    private void trackLoadStart() {
    }

    public static ChooseMoreVideoReturnAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Setting lastLoadTime to 0 also marks any later contents as expired until the next successful
     * load.
     */
    public void destroyAd() {
        this.ads.clear();
        this.lastLoadTime = 0L;
    }

    public ArrayList<AdWrapper> getAds() {
        // Each call records a show: it stores the current time as the last show time and adds one
        // to the daily counter that shouldShowAd reads.
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        prefs.putLong("key_choose_return_ad_last_show_time", System.currentTimeMillis());
        prefs.putInt("key_choose_return_ad_show_times", prefs.getInt("key_choose_return_ad_show_times", 0) + 1);
        clearExpiredAds();
        return this.ads;
    }

    public boolean hasAd() {
        clearExpiredAds();
        ArrayList<AdWrapper> arrayList = this.ads;
        // True only if the cache is non-empty after the expiry check.
        return (arrayList == null || arrayList.isEmpty()) ? false : true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdClickEvent event) {
        // Events for other modules are ignored; only the first cached ad is reported.
        if (event.getModuleId() == 18) {
            StatisticsLogger.logEvent("c000_inad_share_cli");
            if (hasAd()) {
                AdTracker.trackClick(WowApplication.getContext(), this.ads.get(0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdCloseEvent event) {
        if (event.getModuleId() == 18) {
            AppLogger.debug("ChooseOrShareAdManager", "接收到全屏关闭展示的事件");
            // Emptying the cache lets the next requestAd load fresh ads.
            INSTANCE.destroyAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdShowEvent event) {
        if (event.getModuleId() == 18 && hasAd()) {
            AdTracker.trackShow(WowApplication.getContext(), this.ads.get(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdLoadResultEvent event) {
        // Both flags are cleared on success and on failure, so a later request is possible either
        // way.
        if (event.matchesModule(18)) {
            this.loading = false;
            this.requestPending = false;
            AdModuleInfoBean moduleInfo = event.getModuleInfo();
            ArrayList<AdInfo> adInfos = event.getAdInfos();
            // A null list means failure. An empty list still counts as success and empties the
            // cache.
            if (adInfos != null) {
                AppLogger.debug("ChooseAdManager", "广告请求成功");
                ArrayList<AdWrapper> arrayList = new ArrayList<>();
                for (AdInfo adInfo : adInfos) {
                    AdWrapper ad = AdWrapperFactory.create(adInfo, moduleInfo);
                    arrayList.add(ad);
                    ad.setModuleId(18);
                }
                onAdsReceived(arrayList);
                return;
            }
            AppLogger.debug("ChooseAdManager", "广告请求失败");
            ChooseMoreVideoReturnAdListener chooseMoreVideoReturnAdListener = this.adListener;
            if (chooseMoreVideoReturnAdListener != null) {
                chooseMoreVideoReturnAdListener.onAdLoadFailed();
            }
        }
    }

    public void init() {
    }

    public void requestAd() {
        AppLogger.debug("ChooseAdManager", "调用广告请求");
        requestAdIfAllowed();
    }

    public void setAdListener(ChooseMoreVideoReturnAdListener chooseMoreVideoReturnAdListener) {
        this.adListener = chooseMoreVideoReturnAdListener;
    }

    /**
     * Returns true only if the config flag is on, the daily limit is non-zero and not yet reached,
     * and the minimum interval has passed.
     */
    public boolean shouldShowAd() {
        PreferenceStore prefs = AppComponents.getInstance().getPreferences();
        if (!prefs.getBoolean("key_choose_return_ad_open", false)) {
            AppLogger.warn("ChooseAdManager", "未拿到配置或AB下发配置为关");
            return false;
        }
        // The defaults are 5 shows per day and a 99 s interval when the keys are absent.
        long limit = prefs.getLong("key_choose_return_ad_limit", 5L);
        // Minimum interval between two shows, in seconds.
        long protectTime = prefs.getLong("key_choose_return_ad_protect_time", 99L);
        int showTimes = prefs.getInt("key_choose_return_ad_show_times", 0);
        long lastShowTime = prefs.getLong("key_choose_return_ad_last_show_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        int currentDay;
        try {
            // The day index is counted from the first app start. If that key is missing, the
            // default of now gives day 0, and an exception also gives 0.
            currentDay = DateUtil.daysBetween(prefs.getLong("key_first_start_app_time", System.currentTimeMillis()), System.currentTimeMillis());
        } catch (Exception e2) {
            e2.printStackTrace();
            currentDay = 0;
        }
        int lastShowDay;
        try {
            lastShowDay = DateUtil.daysBetween(prefs.getLong("key_first_start_app_time", lastShowTime), lastShowTime);
        } catch (Exception e3) {
            e3.printStackTrace();
            lastShowDay = 0;
        }
        if (lastShowDay != currentDay) {
            // The stored counter is reset, but the check below uses showTimes as it was read
            // earlier; the limit applies only when both days match.
            prefs.putInt("key_choose_return_ad_show_times", 0);
        }
        AppLogger.debug("ChooseAdManager", "当前展示广告次数：" + showTimes + " 当天展示次数上限：" + limit);
        if (limit == 0) {
            AppLogger.debug("ChooseAdManager", "取消展示广告(广告展示频率 = 0)");
            return false;
        } else if (showTimes >= limit && lastShowDay == currentDay) {
            AppLogger.debug("ChooseAdManager", "取消展示广告(每天展示次数不满足)");
            return false;
        } else if ((currentTimeMillis - lastShowTime) / 1000 < protectTime) {
            AppLogger.debug("ChooseAdManager", "取消展示广告(展示时间间隔不满足)");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks only the config flag and the subscription status, not the show limits in
     * shouldShowAd.
     */
    public boolean shouldShowChooseBackAd() {
        AppLogger.debug("ChooseAdManager", "===开始判断选择视频返回是否需要广告===");
        boolean n = AppComponents.getInstance().getPreferences().getBoolean("key_choose_return_ad_open", false);
        AppLogger.debug("ChooseAdManager", "插屏广告位是否打开：" + n);
        return n && !PayManager.isSubscribed();
    }
}
