// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.NoAd;

import java.util.Map;

public class SplashAD {
    private final SplashADListener listener;

    public SplashAD(Activity activity, View skipContainer, String placementId, SplashADListener listener,
                    int fetchDelay, Map<String, String> tags, View splashHolder) {
        this.listener = listener;
    }

    public SplashAD(Activity activity, View skipContainer, String appId, String placementId,
                    SplashADListener listener, int fetchDelay, Map<String, String> tags, View splashHolder) {
        this.listener = listener;
    }

    /** Nothing is fetched, so nothing is put in the container. */
    public void fetchAndShowIn(ViewGroup container) {
        NoAd.report(listener::onNoAD);
    }
}
