// Stand-in for AppLovin MAX (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves one.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import java.util.HashSet;
import java.util.Set;

/** Shared load and show of the two full-screen kinds. */
abstract class MaxFullscreenAd implements MaxAd {
    /** No fill, as AppLovin reports it. */
    static final int NO_FILL = 204;

    private static final Set<String> served = new HashSet<>();

    private final String adUnitId;
    MaxAdListener listener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    /** Only a test calls this: the next load of this unit id fills. */
    public static synchronized void serve(String adUnitId) {
        served.add(adUnitId);
    }

    private static synchronized boolean take(String adUnitId) {
        return served.remove(adUnitId);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        final boolean filled = take(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded(MaxFullscreenAd.this);
                } else {
                    listener.onAdLoadFailed(adUnitId, NO_FILL);
                }
            }
        });
    }

    public void showAd() {
        if (!ready || listener == null) {
            return;
        }
        ready = false;
        listener.onAdDisplayed(this);
        onShown();
        listener.onAdHidden(this);
    }

    void onShown() {
    }
}
