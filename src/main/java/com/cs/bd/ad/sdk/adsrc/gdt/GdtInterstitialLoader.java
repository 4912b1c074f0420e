/*
 * Loads a GDT interstitial ad the same way as the banner loader. It requires an Activity, builds a
 * UnifiedInterstitialAD around a wrapper listener, sets the wrapper's delegate and then calls
 * loadAD. The wrapper records whether a receive has already happened, so a delegate attached after
 * the SDK reports still gets onADReceive.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.app.Activity;

import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;

public class GdtInterstitialLoader implements AdLoader {
    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        // Interstitials need an Activity. Without one, the request ends with onFail code 21 before
        // appId or placementId are read.
        final Activity activity = SdkAdContext.getActivity(cfg.getAdSdkParams().mContext);
        if (activity == null) {
            listener.onFail(21, "GdtInterstitial广告需要Activity才能请求！");
            return;
        }
        String appId = cfg.getAppId();
        String placementId = cfg.getPlacementId();
        InterstitialAdListenerWrapper wrapper = new InterstitialAdListenerWrapper();
        UnifiedInterstitialAD iad = null;
        try {
            // 不带 appId 的构造方法失败时，回退到带 appId 的构造方法
            iad = new UnifiedInterstitialAD(activity, placementId, wrapper);
        } catch (Throwable throwable) {
            // If this constructor also throws, the exception leaves load uncaught and loadAD is
            // never reached.
            iad = new UnifiedInterstitialAD(activity, appId, placementId, wrapper);
        }
        wrapper.setDelegate(new UnifiedInterstitialADListener() {
        });
        iad.loadAD();
    }

    static class InterstitialAdListenerWrapper implements UnifiedInterstitialADListener {
        private UnifiedInterstitialADListener delegate;

        private boolean received;

        /**
         * Storing the delegate before checking the flag lets dispatchReceive, called from here,
         * reach the new listener.
         */
        void setDelegate(UnifiedInterstitialADListener listener) {
            delegate = listener;
            if (received) {
                dispatchReceive();
            }
        }

        /**
         * Sets the flag before forwarding, so a receive with no delegate yet is not lost;
         * setDelegate replays it later.
         */
        public void dispatchReceive() {
            received = true;
            UnifiedInterstitialADListener target = delegate;
            if (target != null) {
                target.onADReceive();
            }
        }
    }
}
