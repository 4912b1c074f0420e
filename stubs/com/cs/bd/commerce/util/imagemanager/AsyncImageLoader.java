// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.imagemanager;

import android.graphics.Bitmap;

public class AsyncImageLoader {

    /** The largest size a loaded bitmap keeps; with keepRatio it is scaled down evenly. */
    public static class ImageScaleConfig {
        public final int width;
        public final int height;
        public final boolean keepRatio;

        public ImageScaleConfig(int width, int height, boolean keepRatio) {
            this.width = width;
            this.height = height;
            this.keepRatio = keepRatio;
        }
    }

    /** Works on the loaded bitmap before it is handed out. */
    public interface BitmapOperator {
        Bitmap operateBitmap(Bitmap bitmap);
    }

    public interface ImageLoadResultCallBack {
        void imageLoadSuccess(String groupLabel, Bitmap bitmap, String imageUrl);

        void imageLoadFail(String groupLabel, String imageUrl);
    }

    public static class SimpleImageLoadResultCallBack implements ImageLoadResultCallBack {
        @Override
        public void imageLoadSuccess(String groupLabel, Bitmap bitmap, String imageUrl) {
        }

        @Override
        public void imageLoadFail(String groupLabel, String imageUrl) {
        }
    }
}
