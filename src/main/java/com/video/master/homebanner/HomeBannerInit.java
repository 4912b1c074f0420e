/*
 * Warms the main banner config fetcher once at startup.
 */
package com.video.master.homebanner;

/**
 * 启动时预取首页横幅配置，首页打开时即可显示
 */
public class HomeBannerInit {

    public static void init() {
        HomeBannerRepository.INSTANCE.getMainConfigFetcher().getLiveData(false);
    }
}
