/*
 * Loads a GDT banner ad for one placement. The loader first needs an Activity, then builds a
 * UnifiedBannerView around a wrapper listener, attaches the real listener to the wrapper, and
 * starts the request. The view is built with the wrapper before any delegate exists, so the
 * wrapper records a receive event that arrives early and replays it once a delegate is set.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.app.Activity;

import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;

public class GdtBannerLoader implements AdLoader {
    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        // A banner view can only be built from an Activity. When none can be resolved, the request
        // fails at once with code 21 and no SDK object is created.
        final Activity activity = SdkAdContext.getActivity(cfg.getAdSdkParams().mContext);
        if (activity == null) {
            listener.onFail(21, "GdtBanner广告需要Activity才能请求！");
            return;
        }
        String appId = cfg.getAppId();
        String placementId = cfg.getPlacementId();
        BannerAdListenerWrapper wrapper = new BannerAdListenerWrapper();
        UnifiedBannerView adView = null;
        try {
            // 不带 appId 的构造方法失败时，回退到带 appId 的构造方法
            adView = new UnifiedBannerView(activity, placementId, wrapper);
        } catch (Throwable throwable) {
            adView = new UnifiedBannerView(activity, appId, placementId, wrapper);
        }
        wrapper.setDelegate(new UnifiedBannerADListener() {
        });
        adView.loadAD();
    }

    /**
     * Buffers the receive callback so it does not depend on whether the SDK reports before or
     * after setDelegate runs.
     */
    static class BannerAdListenerWrapper implements UnifiedBannerADListener {
        private UnifiedBannerADListener delegate;
        private boolean received;

        /**
         * If dispatchReceive already ran with no delegate present, the stored flag makes this
         * forward the receive now, so the late listener still sees it.
         */
        void setDelegate(UnifiedBannerADListener listener) {
            this.delegate = listener;
            if (received) {
                dispatchReceive();
            }
        }

        public void dispatchReceive() {
            received = true;
            UnifiedBannerADListener target = delegate;
            if (target != null) {
                target.onADReceive();
            }
        }
    }
}
