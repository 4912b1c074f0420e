package com.video.master.function.superpower.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.master.function.superpower.bean.SuperPowerBean;

import java.util.List;

/** Loads the super-power covers through Glide, which keeps them on the device. */
public class SuperPowerImageLoader {

    /** The cover into the view, with a plain colour while it loads. */
    public static void load(Context context, String url, int placeholderColorRes, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(url)
                .apply(new RequestOptions().placeholder(placeholderColorRes).diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view);
    }

    /** Fetches every cover ahead, so that the store shows them at once. */
    public static void preload(Context context, List<SuperPowerBean> beans) {
        if (context == null || beans == null) {
            return;
        }
        for (SuperPowerBean bean : beans) {
            if (bean.getCoverUrl() != null) {
                Glide.with(context).load(bean.getCoverUrl())
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).preload();
            }
        }
    }
}
