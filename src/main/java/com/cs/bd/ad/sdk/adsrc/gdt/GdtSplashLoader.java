/*
 * Fetches and shows a GDT splash ad inside a container taken from the optional GdtAdCfg splash
 * settings. It needs an Activity. It builds a SplashAD with a wrapper listener, trying the
 * constructor without appId before the one with it, then sets the delegate and calls
 * fetchAndShowIn. Any failure during construction or showing is logged and reported through the
 * load listener, not thrown.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.cs.bd.commerce.util.LogUtils;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.Map;

public class GdtSplashLoader implements AdLoader {
    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        final Activity activity = SdkAdContext.getActivity(cfg.getAdSdkParams().mContext);
        if (activity == null) {
            listener.onFail(21, "GdtSplash广告需要Activity才能请求！");
            return;
        }
        String appId = cfg.getAppId();
        String placementId = cfg.getPlacementId();
        SplashAdListenerWrapper wrapper = new SplashAdListenerWrapper();
        ViewGroup container = null;
        View skipContainer = null;
        View splashHolder = null;
        // These defaults apply when there is no GdtAdCfg or no splash config: null container, skip
        // view, float view and tags, and a fetch delay of 0.
        int fetchDelay = 0;
        Map<String, String> tags = null;
        GdtAdCfg.SplashCfg splashCfg = null;
        if (cfg.getAdSdkParams().mGdtAdCfg != null) {
            splashCfg = cfg.getAdSdkParams().mGdtAdCfg.getSplashCfg();
        }
        if (splashCfg != null) {
            container = splashCfg.getContainer();
            skipContainer = splashCfg.getSkipView();
            splashHolder = splashCfg.getFloatView();
            fetchDelay = splashCfg.getFetchDelay();
            tags = splashCfg.getTags();
        }
        SplashAD splashAD = null;
        try {
            // The outer try also covers the fallback constructor, setDelegate and fetchAndShowIn,
            // so an error in any of them becomes an onFail instead of escaping load.
            try {
                // 不带 appId 的构造方法失败时，回退到带 appId 的构造方法
                splashAD = new SplashAD(activity, skipContainer, placementId, wrapper, fetchDelay, tags, splashHolder);
            } catch (Throwable throwable) {
                splashAD = new SplashAD(activity, skipContainer, appId, placementId, wrapper, fetchDelay, tags, splashHolder);
            }
            wrapper.setDelegate(new SplashADListener() {
            });
            splashAD.fetchAndShowIn(container);
        } catch (Throwable e) {
            LogUtils.w("Ad_SDK", "GdtSplash error", e);
            // The failure carries code 21 and appends the exception message after a line break, so
            // the caller sees the SDK's own error text.
            listener.onFail(21, "GdtSplash广告请求错误，尝试更新广点通sdk到最新版！error:\n" + e.getMessage());
        }
    }

    static class SplashAdListenerWrapper implements SplashADListener {
        private SplashADListener delegate;
        private boolean shown;

        /**
         * When the shown flag is set, the newly attached listener gets onADPresent immediately.
         */
        void setDelegate(SplashADListener listener) {
            this.delegate = listener;
            if (shown) {
                listener.onADPresent();
            }
        }
    }
}
