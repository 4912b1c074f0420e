/*
 * Loads GDT native ads in one of two modes, chosen from the GdtAdCfg in the request parameters.
 * Express mode builds a NativeExpressAD with a configured or default size and falls back between
 * two constructors. Normal mode builds a NativeUnifiedAD with the appId constructor only. Both
 * modes ask for cfg.getDesireCount() ads and use a context that prefers an Activity.
 */
package com.cs.bd.ad.sdk.adsrc.gdt;

import android.content.Context;

import com.cs.bd.ad.sdk.GdtAdCfg;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdLoader;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;

/**
 * <br> Description: gdt native ads loader
 */

public class GdtNativeLoader implements AdLoader {
    /**
     * Builds and starts an express native request. The ad size comes from config when present,
     * otherwise a full-width, auto-height size is used.
     */
    private void loadExpress(Context context,
                             String appId,
                             String placementId,
                             AdSrcCfg cfg,
                             IAdLoadListener listener) {
        GdtAdCfg mGdtAdCfg = cfg.getAdSdkParams().mGdtAdCfg;
        ADSize adSize = null;
        // Either a missing GdtAdCfg or a null native size leads to the default size, so express
        // loading never passes a null ADSize.
        if (mGdtAdCfg != null && mGdtAdCfg.getNativeAdSize() != null) {
            adSize = mGdtAdCfg.getNativeAdSize();
        } else {
            adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        }
        NativeExpressAD.NativeExpressADListener expressADListener = new NativeExpressAD.NativeExpressADListener() {
        };
        NativeExpressAD iad = null;
        try {
            // 不带 appId 的构造方法失败时，回退到带 appId 的构造方法
            iad = new NativeExpressAD(context, adSize, placementId, expressADListener);
        } catch (Throwable throwable) {
            iad = new NativeExpressAD(context, adSize, appId, placementId, expressADListener);
        }
        // The count is passed straight to the SDK, so a desire count of 3 requests up to three
        // express ads in one call.
        iad.loadAD(cfg.getDesireCount());
    }

    @Override
    public void load(AdSrcCfg cfg, IAdLoadListener listener) {
        String appId = cfg.getAppId();
        String placementId = cfg.getPlacementId();
        Context context = SdkAdContext.getContextPriorActivity(cfg.getAdSdkParams().mContext);
        GdtAdCfg mGdtAdCfg = cfg.getAdSdkParams().mGdtAdCfg;
        // Express mode is used only when a GdtAdCfg exists and enables it. A null config falls
        // through to normal native loading.
        if (mGdtAdCfg != null && mGdtAdCfg.isUseNativeAdExpress()) {
            loadExpress(context, appId, placementId, cfg, listener);
        } else {
            loadNormal(context, appId, placementId, cfg, listener);
        }
    }

    private void loadNormal(Context context,
                            String appId,
                            String placementId,
                            AdSrcCfg cfg,
                            IAdLoadListener listener) {
        // Unlike the express path, this has no constructor fallback and always passes appId.
        NativeUnifiedAD adManager = new NativeUnifiedAD(context, appId, placementId, new NativeADUnifiedListener() {
        });
        adManager.loadData(cfg.getDesireCount());
    }
}
