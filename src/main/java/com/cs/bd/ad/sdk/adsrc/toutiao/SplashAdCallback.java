package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;

/** Hands a splash load's result to the task's listener. */
class SplashAdCallback implements TTAdNative.SplashAdListener {
    /** What a splash that did not come within the time limit reports. */
    static final int CODE_TIMEOUT = -1;

    private final SplashLoadTask task;

    SplashAdCallback(SplashLoadTask task) {
        this.task = task;
    }

    @Override
    public void onError(int code, String message) {
        task.listener.onFail(code, message);
    }

    @Override
    public void onTimeout() {
        task.listener.onFail(CODE_TIMEOUT, "splash load timed out");
    }

    @Override
    public void onSplashAdLoad(TTSplashAd ad) {
        List<Object> ads = new ArrayList<>();
        ads.add(ad);
        task.listener.onSuccess(ads);
    }
}
