package com.video.master.image.banner;

import com.video.master.homebanner.HomeBannerRepository;

/**
 * Asks the home banners' settings again from the server (main, face swap and secondary
 * banners), so that banners changed since the start are downloaded.
 */
public final class HomeBannerDownloader {

    private HomeBannerDownloader() {
    }

    public static void refresh() {
        HomeBannerRepository.INSTANCE.getMainConfigFetcher().requestRemoteData();
        HomeBannerRepository.INSTANCE.getFaceSwapConfigFetcher().requestRemoteData();
        HomeBannerRepository.INSTANCE.getSecondaryConfigFetcher().requestRemoteData();
    }
}
