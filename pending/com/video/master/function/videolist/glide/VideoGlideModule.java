package com.video.master.function.videolist.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Registry;
import com.bumptech.glide.b;
import com.bumptech.glide.c_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.k;
import com.bumptech.glide.load.engine.x.f_2;
import com.bumptech.glide.load.engine.x.g;
import com.bumptech.glide.load.engine.x.i;

/**
 * Every method forwards to the base class except b, which scales two sizes from one calculator by
 * the same factor.
 */
public class VideoGlideModule extends com.bumptech.glide.l.a {

    @Override
    public void a(@NonNull Context context, @NonNull b glide, @NonNull Registry registry) {
        super.a(context, glide, registry);
    }

    @Override
    public void b(Context context, c_2 builder) {
        i.a calculatorBuilder = new i.a(context);
        calculatorBuilder.b(2f);
        i calculator = calculatorBuilder.a();

        // The int casts below truncate. For example, 1,000,001 becomes 1,300,001.
        int defaultMemoryCacheSize = calculator.d();
        int defaultBitmapPoolSize = calculator.b();

        // 在默认计算值的基础上放大1.3倍作为内存缓存和Bitmap池的大小
        int customMemoryCacheSize = (int) (1.3 * defaultMemoryCacheSize);
        int customBitmapPoolSize = (int) (1.3 * defaultBitmapPoolSize);
        builder.f(new g(customMemoryCacheSize));
        builder.b(new k(customBitmapPoolSize));

        // 磁盘缓存大小 50MB
        builder.e(new f_2(context, 50 * 1024 * 1024));

        // 默认以RGB_565解码
        builder.d(new com.bumptech.glide.request.g().n(DecodeFormat.PREFER_RGB_565));
    }

}
