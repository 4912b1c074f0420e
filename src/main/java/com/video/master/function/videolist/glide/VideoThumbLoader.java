/*
 * Loads and preloads video thumbnails through Glide at one square size. The size is computed once
 * from the grid layout and kept in a static field that both the view loads and the preload pass
 * share. View loads center-crop into that square. The preload pass warms Glide's caches for the
 * first grid items before their views exist.
 */
package com.video.master.function.videolist.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.utils.DensityUtils;

import java.util.List;

public class VideoThumbLoader {

    /**
     * Square edge in pixels; 0 means it has not been computed yet. It is set on first use and
     * never recomputed for the life of the process.
     */
    private static int thumbSize;

    public static Target<Drawable> loadThumb(Context c, Uri uri, ImageView imageView) {
        return loadThumbn(c, uri, null, imageView);
    }

    public static Target<Drawable> loadThumbPath(Context c, String path, ImageView imageView) {
        return loadThumbn(c, null, path, imageView);
    }


    // uri 为空时按路径加载
    private static Target<Drawable> loadThumbn(Context c, Uri uri, String path, ImageView imageView) {
        // Lazy init: the size comes from whichever context reaches this point first.
        if (thumbSize == 0) {
            thumbSize = DensityUtils.getGridItemSize(c, 8, 3);
        }
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        requestOptions.override(thumbSize, thumbSize);
        requestOptions.centerCrop();
        RequestBuilder<Drawable> transition;
        if (uri != null) {
            transition = Glide.with(c).load(uri).apply(requestOptions);
        } else {
            transition = Glide.with(c).load(path).apply(requestOptions);
        }
        // The returned Target can be handed to Glide's clear to cancel or release this request.
        return transition.into(imageView);
    }

    public static void preloadThumbnails(HomeFunction2Activity act,List<ThumbnailBean> beanList) {
        if (act == null) {
            return;
        }
        if (thumbSize == 0) {
            thumbSize = DensityUtils.getGridItemSize(act, 8, 3);
        }
        // At most 18 items are preloaded, so a list of 5 preloads at most 5; beanList must be
        // non-null or size() throws.
        int preloadCount = Math.min(18, beanList.size());
        BaseRequestOptions<RequestOptions> requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        for (int i = 0; i < preloadCount; i++) {
            // Checked on every iteration because Glide.with throws for a destroyed activity.
            if (act == null || act.isActivityDestroyed() || act.isDestroyed()) {
                return;
            }
            ThumbnailBean bean = beanList.get(i);
            // Only type-4 beans with a non-empty path are preloaded, although the load itself goes
            // by URI.
            if (bean != null && bean.getType() == 4 && !TextUtils.isEmpty(bean.getPath())) {
                Glide.with(act).load(bean.getUri())
                        .apply(requestOptions)
                        .preload(thumbSize, thumbSize);
            }
        }
    }
}
