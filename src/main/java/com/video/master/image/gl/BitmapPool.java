/*
 * Sorts ARGB_8888 bitmaps into three pools by shape, all sharing one LruCache of 128 items. The
 * capacity of 20971520 is split by integer division, giving 6990506 to each pool. Square bitmaps
 * go to pool 0. Bitmaps matching 4:3, 3:2 or 16:9 in either orientation go to pool 1, and all
 * other shapes go to pool 2.
 */
package com.video.master.image.gl;

import android.graphics.Bitmap;
import android.graphics.Point;

public class BitmapPool {
    private static final Point[] ASPECT_RATIOS = new Point[] { new Point(4, 3), new Point(3, 2), new Point(16, 9) };
    private static BitmapPool instance = new BitmapPool(20971520);
    private Cache<Pool.Item> cache = new LruCache<>(128);
    private Pool[] pools = new Pool[3];

    public static BitmapPool getInstance() {
        return instance;
    }

    private BitmapPool(int capacity) {
        int c = capacity / 3;
        this.pools[0] = new Pool(c, this.cache);
        this.pools[1] = new Pool(c, this.cache);
        this.pools[2] = new Pool(c, this.cache);
    }

    private Pool poolFor(int width, int height) {
        int idx = this.ratioIndex(width, height);
        // An index of -1, produced for a zero or negative dimension, yields no pool.
        return idx == -1?null:this.pools[idx];
    }

    private int ratioIndex(int width, int height) {
        if(width > 0 && height > 0) {
            if(width == height) {
                return 0;
            } else {
                // Swapping puts the shorter side in width, so landscape and portrait bitmaps of
                // the same ratio land in the same pool.
                if(width > height) {
                    int temp = height;
                    height = width;
                    width = temp;
                }

                Point[] ratios = ASPECT_RATIOS;
                int count = ratios.length;

                for(int i = 0; i < count; ++i) {
                    Point r = ratios[i];
                    // Cross-multiplying avoids division. For 1920x1080, width becomes 1080 and
                    // height 1920; 16*1080 and 9*1920 both equal 17280, so the bitmap goes to pool
                    // 1.
                    if(r.x * width == r.y * height) {
                        return 1;
                    }
                }

                return 2;
            }
        } else {
            return -1;
        }
    }

    public boolean put(Bitmap bitmap) {
        // A null bitmap or one of any other config is refused, and it is left unrecycled.
        boolean ret = bitmap != null && bitmap.getConfig() == Bitmap.Config.ARGB_8888;
        if(!ret) {
            return false;
        } else {
            Pool pool = this.poolFor(bitmap.getWidth(), bitmap.getHeight());
            if(pool == null) {
                // A bitmap with no matching pool is recycled before false is returned, unlike a
                // bitmap refused by the config check above.
                bitmap.recycle();
                return false;
            } else {
                return pool.put(bitmap);
            }
        }
    }

}
