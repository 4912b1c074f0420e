package com.video.master.module.banner;

import android.app.Activity;

import com.video.master.homebanner.HomeBannerRepository;

/**
 * Starts fetching the home screen's fixed banners (main, face-swap and secondary configs) when
 * home opens; the cards load each banner image as its config arrives.
 */
public class BannerHelper {
    private final Activity activity;

    public BannerHelper(Activity activity) {
        this.activity = activity;
    }

    public void startDownload() {
        if (activity.isFinishing()) {
            return;
        }
        HomeBannerRepository.INSTANCE.getMainConfigFetcher().getLiveData(false);
        HomeBannerRepository.INSTANCE.getFaceSwapConfigFetcher().getLiveData(false);
        HomeBannerRepository.INSTANCE.getSecondaryConfigFetcher().getLiveData(false);
    }
}
