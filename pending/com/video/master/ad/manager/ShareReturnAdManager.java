/*
 * Caches interstitial ads fetched for ad position 21 and decides when they may be shown. The enum
 * singleton joins the event bus once the ad requester is ready, either at construction or on the
 * first AppReadyEvent. The load path is requestAd, then checkAndLoad, then startRequest; the
 * result returns asynchronously as an AdRequestResultEvent, whose items are wrapped as AdData and
 * stored by onAdsLoaded. Show and click events display the first cached ad, and a full-screen
 * close event empties the cache. shouldShowAd enforces a daily cap and a minimum interval from
 * preferences, and getAds records each show in the counters that shouldShowAd reads.
 */
package com.video.master.ad.manager;

import android.content.Context;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.video.master.advert.AdDisplayer;
import com.video.master.advert.AdRequester;
import com.video.master.advert.bean.AdData;
import com.video.master.advert.bean.AdFactory;
import com.video.master.advert.bean.AdResponseItem;
import com.video.master.advert.event.AdClickEvent;
import com.video.master.advert.event.AdLoadedEvent;
import com.video.master.advert.event.AdRequestResultEvent;
import com.video.master.advert.event.AdShowEvent;
import com.video.master.advert.event.AppReadyEvent;
import com.video.master.advert.event.FullScreenClosedEvent;
import com.video.master.application.AppComponents;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.preference.PreferenceStore;
import com.video.master.statistics.StatisticsLogger;
import com.video.master.subscribe.PayManager;
import com.video.master.utils.date.DateUtil;
import com.video.master.utils.log.AppLogger;
import com.video.master.utils.network.NetworkUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Enum singleton: the JVM creates INSTANCE once, on first access, which runs the constructor and
 * its event bus registration.
 */
public enum ShareReturnAdManager {
    INSTANCE; // 单例模式

    private static final String TAG = "ShareReturnAdManager";

    /* 广告缓存信息 */
    private ArrayList<AdData> ads;
    /* 广告加载时间 */
    private long lastLoadTime;
    /* 正在加载广告 */
    private boolean loading = false;
    /* 是否已初始化 */
    private boolean initialized = false;
    private Context context;

    /**
     * Single callback slot that is told about load success or failure; setAdListener replaces it
     * and null disables it.
     */
    private AdListener2 adListener;

    /**
     * Set together with loading in startRequest and cleared together only by a matching
     * AdRequestResultEvent, so no second request goes out while one is pending.
     */
    private boolean requesting;

    ShareReturnAdManager() {
        this.context = WowApplication.getAppContext();
        /* 存储需要一次性加载的广告 */
        this.ads = new ArrayList<>();
        // Until registration happens, initialized stays false and checkAndLoad returns at its
        // first check.
        if (AdRequester.isReady()) {
            registerBus();
        } else {
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AppReadyEvent event) {
                    // The temporary subscriber removes itself before registering the manager, so
                    // it acts on only the first AppReadyEvent.
                    EventBusHelper.unregister(this);
                    registerBus();
                }
            });
        }
    }

    private void clearExpiredAds() {
        /*  删除过期广告 */
        if (isExpired()) {
            if (ads != null) {
                AppLogger.info(TAG, "广告过期，清除广告");
                ads.clear();
            }
        }
    }

    /**
     * Checks run cheapest first, and any failing check returns without requesting: initialization,
     * pending request, loading, the remote switch, cache freshness, then network.
     */
    private void checkAndLoad() { /* 判断是否需要加载广告 */
        if (!initialized) {
            AppLogger.warn(TAG, "正在初始化");
            return;
        }
        if (requesting) {
            AppLogger.info(TAG, "广告已请求还未收到结果，不请求广告");
            return;
        }
        if (loading) { /* 正在请求广告中不加载，防止重复请求 */
            AppLogger.warn(TAG, "正在加载广告");
            return;
        }
        PreferenceStore preferenceStore = AppComponents.getInstance().getPreferences();
        // With no stored value the switch reads false, so nothing is requested until a
        // configuration has written true.
        boolean open = preferenceStore.getBoolean("key_share_return_ad_open", false);

        if (!open) {
            AppLogger.warn(TAG, "未拿到配置或AB下发配置为关");
            return;
        }

        // Stale ads are dropped before the emptiness test, so an expired cache does not block a
        // new request.
        clearExpiredAds();
        if (!ads.isEmpty()) { /* 广告未过期，不重复请求 */
            AppLogger.info(TAG, "广告未过期，不请求广告");
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            AppLogger.info(TAG, "没有网络，不请求广告");
            return;
        }
        startRequest(); /* 开始请求 */
    }

    private void prepareRequest() {

    }

    private void registerBus() {
        EventBusHelper.register(this);
        initialized = true;
    }

    /**
     * 3 * 3600 * 1000 = 10,800,000 ms (three hours), which fits in int. While lastLoadTime is 0,
     * before any load or after destroyAd, this is always true.
     */
    private boolean isExpired() {
        return System.currentTimeMillis() - lastLoadTime > 3 * 3600 * 1000;
    }

    private void startRequest() {
        // Flags are raised before the request goes out, so a call arriving before the result is
        // rejected by checkAndLoad.
        loading = true;
        requesting = true;
        long currentTime = System.currentTimeMillis();
        prepareRequest();

        AppLogger.info(TAG, "联网请求广告");
        AdRequester adRequester = AdRequester.getInstance();
        // The result is not returned here; it arrives later through onEventMainThread as an
        // AdRequestResultEvent matched on position 21.
        adRequester.request(21, 1, false);
        StatisticsLogger.logEvent("a000_inad_share_req");
    }

    private void onAdsLoaded(ArrayList<AdData> ads) { /* 将广告信息存储 */
        // The load time starts the three-hour expiry window used by isExpired.
        lastLoadTime = System.currentTimeMillis();
        if (this.ads == null) {
            this.ads = new ArrayList<>();
        } else {
            this.ads.clear();
        }
        this.ads.addAll(ads);
        refreshAds();

        if (adListener != null) {
            adListener.onAdLoaded();
        }
        EventBusHelper.post(new AdLoadedEvent(false));
    }

    private void refreshAds() {

    }

    public static ShareReturnAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Resetting lastLoadTime to 0 makes isExpired true, so the next checkAndLoad requests fresh
     * ads.
     */
    public void destroyAd() {
        ads.clear();
        lastLoadTime = 0;
    }

    /**
     * Calling this records a show: it stamps the show time and increments the day's count that
     * shouldShowAd checks. It should therefore be called once per actual display. It returns the
     * cached list itself, which may be empty if the ads had expired.
     */
    public ArrayList<AdData> getAds() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        // 保存最近一次展示的时间
        prefStore.putLong("key_share_return_ad_last_show_time", System.currentTimeMillis());
        // 当天展示次数递增
        prefStore.putInt("key_share_return_ad_show_times", prefStore.getInt("key_share_return_ad_show_times", 0) + 1);

        clearExpiredAds(); /* 删除过期广告 */
        return ads;
    }

    /**
     * Expires stale ads first, so an old cache reports false.
     */
    public boolean hasAd() {
        clearExpiredAds(); /* 删除过期广告 */
        return ads != null && !ads.isEmpty();
    }

    public void init() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdShowEvent event) {
        // The click statistic is logged even when no ad is cached; the ad is shown only if hasAd
        // finds one.
        if (event.getAdPosId() == 21) {
            StatisticsLogger.logEvent("c000_inad_share_cli");
            if (hasAd()) {
                AdDisplayer.showAd(WowApplication.getAppContext(), ads.get(0));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdRequestResultEvent event) { /* 广告请求结果处理 */
        if (event.matches(21)) {
            // Both flags are cleared on success and on failure, so a later requestAd can try
            // again.
            loading = false;
            requesting = false;
            AdModuleInfoBean moduleDataItemBean = event.getModuleInfo();
            ArrayList<AdResponseItem> responses = event.getAdList();

            // A null list is a failure. A non-null empty list still goes to onAdsLoaded: the cache
            // ends up empty, lastLoadTime is updated and the listener gets onAdLoaded.
            if (responses != null) {
                AppLogger.info(TAG, "广告请求成功");
                ArrayList<AdData> myads = new ArrayList<>();
                for (AdResponseItem bean : responses) {
                    AdData ad = AdFactory.createAd(bean, moduleDataItemBean);
                    myads.add(ad); /* 将广告添加进广告列表里 */
                    ad.setPosition(21);
                }
                onAdsLoaded(myads);
            } else {
                AppLogger.info(TAG, "广告请求失败");
                if (adListener != null) {
                    adListener.onAdFailed();
                }
            }
        }
    }

    public void requestAd() {
        AppLogger.info(TAG, "调用广告请求");
        checkAndLoad();
    }

    public void setAdListener(AdListener2 adListener) {
        this.adListener = adListener;
    }

    /**
     * Example with defaults limit 5 and protect 99 s: if the last show was 40 s ago, 40000 / 1000
     * = 40 < 99, so this returns false. A limit of 0 always returns false.
     */
    public boolean shouldShowAd() {
        PreferenceStore prefStore = AppComponents.getInstance().getPreferences();
        boolean open = prefStore.getBoolean("key_share_return_ad_open", false);
        if (!open) {
            AppLogger.warn(TAG, "未拿到配置或AB下发配置为关");
            return false;
        }
        long dailyLimit = prefStore.getLong("key_share_return_ad_limit", 5L);
        long protectTime = prefStore.getLong("key_share_return_ad_protect_time", 99L);
        int showedTimes = prefStore.getInt("key_share_return_ad_show_times", 0);
        long lastShowTime = prefStore.getLong("key_share_return_ad_last_show_time", 0L);
        long currentTime = System.currentTimeMillis();

        // 过去天数
        int pastDays = 0;
        // 最近一次展示天
        int lastShowDays = 0;
        try {
            // Days from first app start to now; if parsing throws, the value stays 0.
            pastDays = DateUtil.daysBetween(prefStore.getLong("key_first_start_app_time", System.currentTimeMillis()), System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Day index of the last show, counted from the same first-start time. With no stored
            // first-start time the default equals lastShowTime, giving 0.
            lastShowDays = DateUtil.daysBetween(prefStore.getLong("key_first_start_app_time", lastShowTime), lastShowTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On a new day the stored count resets to 0, but the local showedTimes keeps the old
        // value. The cap check below is skipped on a new day because it also requires lastShowDays
        // == pastDays.
        if (lastShowDays != pastDays) {
            prefStore.putInt("key_share_return_ad_show_times", 0);
        }
        AppLogger.info(TAG, "当前展示广告次数：" + showedTimes + " 当天展示次数上限：" + dailyLimit);
        if (dailyLimit == 0) {
            AppLogger.info(TAG, "取消展示广告(广告展示频率 = 0)");
            return false;
        }

        if (showedTimes >= dailyLimit && lastShowDays == pastDays) {
            AppLogger.info(TAG, "取消展示广告(每天展示次数不满足)");
            return false;
        }

        // Integer division truncates to whole seconds. A lastShowTime of 0 (never shown) makes the
        // gap huge, so a first show passes.
        if ((currentTime - lastShowTime) / 1000 < protectTime) {
            AppLogger.info(TAG, "取消展示广告(展示时间间隔不满足)");
            return false;
        }

        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdClickEvent event) {
        if (event.getAdPosId() == 21 && hasAd()) {
            AdDisplayer.showAdWithClick(WowApplication.getAppContext(), ads.get(0));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FullScreenClosedEvent event) {
        if (event.getAdPosId() == 21) {
            AppLogger.info(TAG, "接收到全屏关闭展示的事件");
            // Clearing after the full-screen ad closes makes the next request load new ads rather
            // than reuse the shown one.
            INSTANCE.destroyAd();
        }
    }

    /**
     * The returned value depends only on VIP status; the open switch is read here only for the log
     * line.
     */
    public boolean shouldShowShareBackAd() {
        AppLogger.info(TAG, "===开始判断选分享返回是否需要广告===");
        PreferenceStore preferenceStore = AppComponents.getInstance().getPreferences();

        boolean open = preferenceStore.getBoolean("key_share_return_ad_open", false);
        AppLogger.info(TAG, "插屏广告位是否打开：" + open);
        // 判断是否是vip用户
        boolean vip = PayManager.isVip();
        return !vip;
    }

    /**
     * Callback for load results, invoked from onAdsLoaded and from the failure branch of the
     * request result handler.
     */
    public interface AdListener2 {
        void onAdLoaded();

        void onAdFailed();
    }
}
