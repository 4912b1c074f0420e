// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches an image by URL on a worker thread and hands the bitmap back on the main thread. */
public class AsyncImageManager {
    private static AsyncImageManager sInstance;
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mMain = new Handler(Looper.getMainLooper());

    private AsyncImageManager() {
    }

    public static synchronized AsyncImageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AsyncImageManager();
        }
        return sInstance;
    }

    public void loadImage(final String groupLabel, final String imageUrl,
                          final AsyncImageLoader.ImageScaleConfig config,
                          final AsyncImageLoader.BitmapOperator operator,
                          final AsyncImageLoader.ImageLoadResultCallBack callBack) {
        if (TextUtils.isEmpty(imageUrl)) {
            if (callBack != null) {
                callBack.imageLoadFail(groupLabel, imageUrl);
            }
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                    bitmap = scale(bitmap, config);
                    if (bitmap != null && operator != null) {
                        bitmap = operator.operateBitmap(bitmap);
                    }
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                if (callBack != null) {
                    mMain.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null) {
                                callBack.imageLoadSuccess(groupLabel, result, imageUrl);
                            } else {
                                callBack.imageLoadFail(groupLabel, imageUrl);
                            }
                        }
                    });
                }
            }
        });
    }

    private static Bitmap scale(Bitmap bitmap, AsyncImageLoader.ImageScaleConfig config) {
        if (bitmap == null || config == null || config.width <= 0 || config.height <= 0) {
            return bitmap;
        }
        if (bitmap.getWidth() <= config.width && bitmap.getHeight() <= config.height) {
            return bitmap;
        }
        if (!config.keepRatio) {
            return Bitmap.createScaledBitmap(bitmap, config.width, config.height, true);
        }
        float ratio = Math.min(config.width / (float) bitmap.getWidth(), config.height / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }
}
