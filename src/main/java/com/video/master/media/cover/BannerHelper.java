package com.video.master.media.cover;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.image.filter.FilterBean;

import java.io.File;

/**
 * Finds the cover of a filter for the art-filter list: a picture bundled or already on the device
 * is handed over as local, any other as a web address.
 */
public class BannerHelper {

    public interface ImageLoadListener {
        void onLocalImage(String path);

        void onRemoteImage(String url);
    }

    private final Context context;

    public BannerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadCover(int filterType, FilterBean bean, ImageLoadListener listener) {
        if (bean == null || listener == null || TextUtils.isEmpty(bean.getIconPath())) {
            return;
        }
        String path = bean.getIconPath();
        if (bean.isLocal() || new File(path).exists()) {
            listener.onLocalImage(path);
        } else {
            listener.onRemoteImage(path);
        }
    }
}
