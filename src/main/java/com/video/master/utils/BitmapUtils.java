package com.video.master.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Point;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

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
     * The whole image as a rectangle from (0, 0) to its width and height; empty when the file
     * can't be decoded.
     */
    public static Rect getImageBounds(String path) {
        Point size = getImageSize(path);
        return size == null ? new Rect() : new Rect(0, 0, size.x, size.y);
    }

    /**
     * The part of the image file inside rect, decoded at full resolution; null when the file
     * can't be decoded or rect lies outside it.
     */
    public static Bitmap cropBitmap(String path, Rect rect) {
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            try {
                Rect region = new Rect(rect);
                if (!region.intersect(0, 0, decoder.getWidth(), decoder.getHeight())) {
                    return null;
                }
                return decoder.decodeRegion(region, null);
            } finally {
                decoder.recycle();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole image file at its own size; null when it can't be decoded. */
    public static Bitmap loadBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the image file at the largest power-of-two reduction that still covers width x
     * height; null when it can't be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int width, int height) {
        Point size = getImageSize(path);
        if (size == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size.x / (options.inSampleSize * 2) >= width && size.y / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path, 100);
    }

    /**
     * Writes the bitmap to path, as PNG when the path ends with .png and as JPEG at the given
     * quality otherwise, creating the parent folder. False when there is no bitmap or the write
     * fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.ROOT).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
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
