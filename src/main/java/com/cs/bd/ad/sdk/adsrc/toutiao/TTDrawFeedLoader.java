/*
 * Loads Toutiao draw-feed ads as the startLoad step of TTLoader, receiving a prepared AdSlot
 * builder. The TouTiaoAdCfg decides between express and normal draw-feed requests. Both paths
 * create a TTAdNative from a context that prefers an Activity, copy the returned ads into a List
 * of Object for onSuccess, and pass SDK errors to onFail with the SDK's own code and message.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.TouTiaoAdCfg;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <br> Description:  toutiao draw ad loader
 */
public class TTDrawFeedLoader extends TTLoader {

    /**
     * Express draw-feed request; ads arrive as TTNativeExpressAd.
     */
    private void loadExpress(Context context,
                             AdSlot.Builder builder,
                             AdSrcCfg cfg,
                             final IAdLoadListener listener) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        final TTAdNative tt = adManager.createAdNative(context);
        tt.loadExpressDrawFeedAd(builder.build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onFail(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Copying into a new ArrayList of Object is what lets the typed SDK list be passed
                // to the listener's untyped success callback.
                listener.onSuccess(new ArrayList<Object>(ads));
            }
        });
    }

    /**
     * Normal draw-feed request; ads arrive as TTDrawFeedAd and are delivered the same way as in
     * express mode.
     */
    private void loadNormal(Context context,
                            AdSlot.Builder builder,
                            AdSrcCfg cfg,
                            final IAdLoadListener listener) {
        TTAdManager adManager = TTAdSdk.getAdManager();
        final TTAdNative tt = adManager.createAdNative(context);
        tt.loadDrawFeedAd(builder.build(), new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                listener.onSuccess(new ArrayList<Object>(ads));
            }

            @Override
            public void onError(int code, String message) {
                listener.onFail(code, message);
            }
        });
    }

    @Override
    protected void startLoad(AdSlot.Builder builder, AdSrcCfg cfg, IAdLoadListener listener) {
        Context context = SdkAdContext.getContextPriorActivity(cfg.getAdSdkParams().mContext);
        TouTiaoAdCfg mTouTiaoAdCfg = cfg.getAdSdkParams().mTouTiaoAdCfg;
        // Express is chosen only when a TouTiaoAdCfg exists and enables draw express. With no
        // config, the normal draw-feed path is used.
        if (mTouTiaoAdCfg != null && mTouTiaoAdCfg.isUseDrawAdExpress()) {
            loadExpress(context, builder, cfg, listener);
        } else {
            loadNormal(context, builder, cfg, listener);
        }
    }
}
