/*
 * A Runnable that performs a Toutiao splash request when run. It keeps the context, slot builder,
 * load listener and config, and on run creates a TTAdNative and loads a splash ad with a
 * SplashAdCallback that refers back to this task.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

class SplashLoadTask implements Runnable {
    final Context context;
    final AdSlot.Builder builder;
    final IAdLoadListener listener;
    final AdSrcCfg cfg;

    SplashLoadTask(TTSplashLoader ttSplashLoader,
                   Context context,
                   AdSlot.Builder builder,
                   IAdLoadListener listener,
                   AdSrcCfg cfg) {
        this.context = context;
        this.builder = builder;
        this.listener = listener;
        this.cfg = cfg;
    }

    @Override
    public void run() {
        TTAdNative ad = TTAdSdk.getAdManager().createAdNative(context);
        // The slot is built only when run executes, so builder changes made before then are
        // included. The timeout comes from the SDK params, narrowed to int.
        ad.loadSplashAd(builder.build(),
                new SplashAdCallback(this),
                (int) cfg.getAdSdkParams().mTimeOut
        );
    }

}
