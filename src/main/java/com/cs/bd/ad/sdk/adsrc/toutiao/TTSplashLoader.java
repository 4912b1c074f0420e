/*
 * Wraps the slot builder, listener and config in a SplashLoadTask, with a context that
 * SdkAdContext picks from the request's params. It posts the task to the main looper, so startLoad
 * returns at once and the load starts later on the main thread.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.cs.bd.ad.sdk.SdkAdContext;
import com.cs.bd.ad.sdk.adsrc.AdSrcCfg;
import com.cs.bd.ad.sdk.adsrc.IAdLoadListener;

/** Pangle splash: loads on the main thread, within the request's time limit. */
public class TTSplashLoader extends TTLoader {

    @Override
    protected void startLoad(AdSlot.Builder builder, AdSrcCfg cfg, IAdLoadListener listener) {
        SplashLoadTask task = new SplashLoadTask(this,
                SdkAdContext.getContextPriorActivity(cfg.getAdSdkParams().mContext), builder, listener, cfg);
        new Handler(Looper.getMainLooper()).post(task);
    }
}
