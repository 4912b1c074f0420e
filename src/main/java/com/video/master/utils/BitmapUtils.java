package com.video.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

/**
 * 图片尺寸与默认图
 */
public class BitmapUtils {

    private static Bitmap defaultBitmap;

    /**
     * Reads only the bounds of the image file; null when the file can't be decoded.
     */
    public static Point getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * The shared stand-in image handed back when a picture fails to load.
     */
    public static synchronized Bitmap getDefaultBitmap() {
        if (defaultBitmap == null || defaultBitmap.isRecycled()) {
            defaultBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return defaultBitmap;
    }

    /**
     * A new 1x1 transparent bitmap, for a picture of no size.
     */
    /** A width x height bitmap filled with one colour. */
    public static Bitmap createColorBitmap(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    public static Bitmap getEmptyBitmap() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Scales the bitmap down so that its longer edge is at most maxSize, keeping its shape. A
     * bitmap already small enough is returned as it is; otherwise the source is recycled when
     * recycleSource is set.
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxSize, boolean recycleSource) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int maxEdge = Math.max(width, height);
        if (maxEdge <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / maxEdge;
        int dstWidth = Math.max(1, Math.round(width * scale));
        int dstHeight = Math.max(1, Math.round(height * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        if (recycleSource && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
