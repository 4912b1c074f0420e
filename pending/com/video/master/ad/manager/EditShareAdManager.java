/*
 * Caches ads for ad module 12 using the same flow as the other manager. Event bus registration
 * happens at once or after the SDK init event, and requests pass through requestAdIfAllowed into
 * loadAd. A matching AdLoadResultEvent fills the cache and notifies the listener. Unlike the other
 * manager, it has no preference gate on requests, no show-limit rules, no click, show or close
 * handling and no AdReadyEvent.
 */
package com.video.master.ad.manager;

import android.content.Context;

import com.cs.bd.ad.bean.AdModuleInfoBean;
import com.video.master.advertising.AdRequester;
import com.video.master.advertising.bean.AdInfo;
import com.video.master.advertising.bean.AdWrapper;
import com.video.master.advertising.bean.AdWrapperFactory;
import com.video.master.advertising.event.AdLoadResultEvent;
import com.video.master.advertising.event.AdSdkInitEvent;
import com.video.master.application.AppComponents;
import com.video.master.application.EventBusHelper;
import com.video.master.application.WowApplication;
import com.video.master.statistics.StatisticsLogger;
import com.video.master.utils.log.AppLogger;
import com.video.master.utils.network.NetworkUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Enum singleton; the constructor runs once, on the first access to INSTANCE.
 */
public enum EditShareAdManager {
    INSTANCE;

    /**
     * Ads from the last successful load, replaced as a whole and emptied on expiry or in
     * destroyAd.
     */
    private ArrayList<AdWrapper> ads;
    private EditShareAdListener adListener;
    private Context context;
    private boolean initialized;
    /**
     * Set with requestPending in loadAd and cleared with it when the module 12 result arrives;
     * either one blocks a new request.
     */
    private boolean loading;
    private long lastLoadTime;
    private boolean requestPending;

    public interface EditShareAdListener {
        void onAdLoadFailed();

        void onAdLoaded();
    }

    EditShareAdManager() {
        this.loading = false;
        this.initialized = false;
        this.context = WowApplication.getContext();
        this.ads = new ArrayList<>();
        // When the SDK is not ready, registration waits for the first AdSdkInitEvent.
        if (AdRequester.isInitialized()) {
            registerEventBus();
        } else {
            // Subscribe only once the ad SDK reports that it is ready.
            EventBusHelper.register(new Object() {
                @Subscribe(threadMode = ThreadMode.MAIN)
                public void onEvent(AdSdkInitEvent event) {
                    // Removing the helper first means only one init event is acted on.
                    EventBusHelper.unregister(this);
                    EditShareAdManager.this.registerEventBus();
                }
            });
        }
    }

    private void clearExpiredAds() {
        if (!isAdExpired() || this.ads == null) {
            return;
        }
        AppLogger.debug("EditShareAdManager", "广告过期，清除广告");
        this.ads.clear();
    }

    private void notifyAdUpdated() {
    }

    /**
     * Refuses a request while uninitialized or while one is in flight, then drops expired ads and
     * loads only when the cache is empty and the network is up.
     */
    private void requestAdIfAllowed() {
        if (!this.initialized) {
            AppLogger.warn("EditShareAdManager", "正在初始化");
            return;
        }
        if (this.requestPending) {
            AppLogger.debug("EditShareAdManager", "广告已请求还未收到结果，不请求广告");
        } else if (this.loading) {
            AppLogger.warn("EditShareAdManager", "正在加载广告");
        } else {
            AppComponents.getInstance().getPreferences();
            clearExpiredAds();
            if (!this.ads.isEmpty()) {
                AppLogger.debug("EditShareAdManager", "广告未过期，不请求广告");
            } else if (!NetworkUtil.isNetworkAvailable(this.context)) {
                AppLogger.debug("EditShareAdManager", "没有网络，不请求广告");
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
        // A lastLoadTime of 0, as after destroyAd, always counts as expired.
        return System.currentTimeMillis() - this.lastLoadTime > 10800000;
    }

    private void loadAd() {
        this.loading = true;
        this.requestPending = true;
        System.currentTimeMillis();
        trackLoadStart();
        AppLogger.debug("EditShareAdManager", "联网请求广告");
        // The call is asynchronous; the result arrives as an AdLoadResultEvent and is handled in
        // onEventMainThread.
        AdRequester.getInstance().loadAd(12, 1, false);
        StatisticsLogger.logEvent("a000_inad_share_req");
    }

    private void onAdsReceived(ArrayList<AdWrapper> arrayList) {
        // The expiry window starts when the result arrives.
        this.lastLoadTime = System.currentTimeMillis();
        ArrayList<AdWrapper> arrayList2 = this.ads;
        if (arrayList2 == null) {
            this.ads = new ArrayList<>();
        } else {
            arrayList2.clear();
        }
        this.ads.addAll(arrayList);
        notifyAdUpdated();
        EditShareAdListener editShareAdListener = this.adListener;
        if (editShareAdListener != null) {
            editShareAdListener.onAdLoaded();
        }
    }

    private void trackLoadStart() {
    }

    public static EditShareAdManager getInstance() {
        return INSTANCE;
    }

    public void destroyAd() {
        this.ads.clear();
        // Zeroing the timestamp keeps the cache treated as expired until the next load.
        this.lastLoadTime = 0L;
    }

    /**
     * Unlike the other manager, this does not record a show.
     */
    public ArrayList<AdWrapper> getAds() {
        clearExpiredAds();
        return this.ads;
    }

    public boolean hasAd() {
        clearExpiredAds();
        ArrayList<AdWrapper> arrayList = this.ads;
        return (arrayList == null || arrayList.isEmpty()) ? false : true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdLoadResultEvent event) {
        // The flags are reset for a success and for a failure alike. A null list means failure,
        // and an empty list still replaces the cache.
        if (event.matchesModule(12)) {
            this.loading = false;
            this.requestPending = false;
            AdModuleInfoBean moduleInfo = event.getModuleInfo();
            ArrayList<AdInfo> adInfos = event.getAdInfos();
            if (adInfos != null) {
                AppLogger.debug("EditShareAdManager", "广告请求成功");
                ArrayList<AdWrapper> arrayList = new ArrayList<>();
                for (AdInfo adInfo : adInfos) {
                    AdWrapper ad = AdWrapperFactory.create(adInfo, moduleInfo);
                    arrayList.add(ad);
                    ad.setModuleId(12);
                }
                onAdsReceived(arrayList);
                return;
            }
            AppLogger.debug("EditShareAdManager", "广告请求失败");
            EditShareAdListener editShareAdListener = this.adListener;
            if (editShareAdListener != null) {
                editShareAdListener.onAdLoadFailed();
            }
        }
    }

    public void init() {
    }

    /**
     * Does nothing, apart from logging, until the event bus registration has happened.
     */
    public void requestAd() {
        AppLogger.debug("EditShareAdManager", "调用广告请求");
        requestAdIfAllowed();
    }

    public void setAdListener(EditShareAdListener editShareAdListener) {
        this.adListener = editShareAdListener;
    }
}
