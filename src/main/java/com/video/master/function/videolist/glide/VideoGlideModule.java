/*
 * Configures the app-wide Glide instance. The memory cache and the bitmap pool get 1.3 times the
 * sizes Glide computes for two screens of pixels. The disk cache is capped inside internal cache
 * storage, and requests decode to RGB_565 by default. Component registration is left entirely to
 * the superclass.
 */
package com.video.master.function.videolist.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class VideoGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        super.registerComponents(context, glide, registry);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator.Builder calculatorBuilder = new MemorySizeCalculator.Builder(context);
        // Sizes the default memory cache to hold about two screens' worth of full-screen bitmaps,
        // instead of Glide's own screen count.
        calculatorBuilder.setMemoryCacheScreens(2f);
        MemorySizeCalculator calculator = calculatorBuilder.build();

        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // 在默认计算值的基础上放大1.3倍作为内存缓存和Bitmap池的大小
        int customMemoryCacheSize = (int) (1.3 * defaultMemoryCacheSize);
        // The int cast truncates; for example, a computed pool of 10,000,000 bytes becomes
        // 13,000,000 bytes.
        int customBitmapPoolSize = (int) (1.3 * defaultBitmapPoolSize);
        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));

        // 磁盘缓存大小 50MB
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, 50 * 1024 * 1024));

        // 默认以RGB_565解码
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }

}
