package com.video.master.image.banner;

public class HomeBannerDownloader {
}
