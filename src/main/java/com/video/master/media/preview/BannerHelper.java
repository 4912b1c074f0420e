package com.video.master.media.preview;

import android.content.Context;
import android.text.TextUtils;

import com.video.master.image.filter.FilterBean;

/**
 * Finds the preview picture of a filter for the filter lists: the filter's icon, a file on the
 * device or a web address that Glide loads. A filter without one (no built-in filter has one) has
 * nothing to load: its tile keeps its name and its placeholder. After release the helper answers
 * no more.
 */
public class BannerHelper {

    public interface ImageLoadListener {
        void onLoaded(String path);

        void onLoadFailed(String path);
    }

    private final Context context;
    private boolean released;

    public BannerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void loadPreview(int filterType, FilterBean bean, ImageLoadListener listener) {
        if (released || listener == null) {
            return;
        }
        String path = bean == null ? null : bean.getIconPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        listener.onLoaded(path);
    }

    public void release() {
        released = true;
    }
}
