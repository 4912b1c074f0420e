/*
 * Forwards Toutiao rewarded video interaction events to the app's ILoadAdvertDataListener from the
 * load task's config, always passing the ad this object was created for. Close, show and bar-click
 * events go to the base interface. Skip and completion are delivered only when the listener
 * implements the extended interfaces that declare them.
 */
package com.cs.bd.ad.sdk.adsrc.toutiao;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cs.bd.ad.manager.AdSdkManager;

class RewardVideoAdListener implements TTRewardVideoAd.RewardAdInteractionListener {
    final RewardVideoLoadTask loadTask;
    final TTRewardVideoAd ad;

    RewardVideoAdListener(RewardVideoLoadTask loadTask, TTRewardVideoAd ad) {
        this.loadTask = loadTask;
        this.ad = ad;
    }

    @Override
    public void onAdClose() {
        // The listener is fetched from the config on every event, not captured once at
        // construction.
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
    public void onVideoError() {

    }

    @Override
    public void onSkippedVideo() {
        // The instanceof check keeps listeners without video-skip support from being cast. A null
        // listener also fails the check, so nothing is sent.
        AdSdkManager.ILoadAdvertDataListener listener = loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener;
        if (listener instanceof AdSdkManager.IVSLoadAdvertDataListener) {
            ((AdSdkManager.IVSLoadAdvertDataListener) listener).onSkippedVideo(ad);
        }
    }

    @Override
    public void onVideoComplete() {
        // Completion maps to onVideoPlayFinish on IVLoadAdvertDataListener and is dropped for
        // other listener types.
        AdSdkManager.ILoadAdvertDataListener listener = loadTask.cfg.getAdSdkParams().mLoadAdvertDataListener;
        if (listener instanceof AdSdkManager.IVLoadAdvertDataListener) {
            ((AdSdkManager.IVLoadAdvertDataListener) listener).onVideoPlayFinish(ad);
        }
    }
}
