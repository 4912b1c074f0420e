package com.video.master.image.cache;

public class ImageCacheManager {
}
