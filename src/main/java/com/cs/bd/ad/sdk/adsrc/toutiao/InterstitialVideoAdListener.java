/*
 * Forwards full-screen video interaction events from the Toutiao SDK to the app's
 * ILoadAdvertDataListener taken from the load task's config. Each event passes the same ad object
 * given at construction. Close, show and bar-click events always go to the base listener. Skip and
 * completion events go out only when that listener also implements the matching extended
 * interface.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cs.bd.ad.manager.AdSdkManager;

class InterstitialVideoAdListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    final InterstitialVideoLoadTask loadTask;
    final TTFullScreenVideoAd ad;

    InterstitialVideoAdListener(InterstitialVideoLoadTask loadTask, TTFullScreenVideoAd ad) {
        this.loadTask = loadTask;
        this.ad = ad;
    }

    @Override
    public void onAdClose() {
        // The listener is read from the task's config at each callback, not cached, so it reflects
        // whatever the config holds when the event fires.
        loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener.onAdClosed(ad);
    }

    @Override
    public void onAdShow() {
        loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener.onAdShowed(ad);
    }

    @Override
    public void onAdVideoBarClick() {
        loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener.onAdClicked(ad);
    }

    @Override
    public void onSkippedVideo() {
        // Skips are reported only to IVSLoadAdvertDataListener implementations. instanceof is
        // false for null, so a missing listener makes this a no-op.
        AdSdkManager.ILoadAdvertDataListener listener = loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener;
        if (listener instanceof AdSdkManager.IVSLoadAdvertDataListener) {
            ((AdSdkManager.IVSLoadAdvertDataListener) listener).onSkippedVideo(ad);
        }
    }

    @Override
    public void onVideoComplete() {
        AdSdkManager.ILoadAdvertDataListener listener = loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener;
        if (listener instanceof AdSdkManager.IVLoadAdvertDataListener) {
            ((AdSdkManager.IVLoadAdvertDataListener) listener).onVideoPlayFinish(ad);
        }
    }
}
