package com.video.master.gpuimage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bitmaps given back for reuse as a decoder's {@code inBitmap}: obtain hands out a kept bitmap
 * of the asked size (or null, and the decoder allocates one); release keeps a mutable bitmap,
 * clear recycles all that are kept.
 */
public final class BitmapPool {
    /** At most this many bitmaps are kept; a release beyond it recycles the bitmap. */
    private static final int MAX_SIZE = 8;
    private static final List<Bitmap> POOL = new ArrayList<>();

    private BitmapPool() {
    }

    public static synchronized Bitmap obtain(int width, int height) {
        Iterator<Bitmap> iterator = POOL.iterator();
        while (iterator.hasNext()) {
            Bitmap bitmap = iterator.next();
            if (bitmap.isRecycled()) {
                iterator.remove();
            } else if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
                iterator.remove();
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return null;
    }

    public static synchronized void release(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || POOL.contains(bitmap)) {
            return;
        }
        if (!bitmap.isMutable() || POOL.size() >= MAX_SIZE) {
            bitmap.recycle();
            return;
        }
        POOL.add(bitmap);
    }

    public static synchronized void clear() {
        for (Bitmap bitmap : POOL) {
            bitmap.recycle();
        }
        POOL.clear();
    }
}
