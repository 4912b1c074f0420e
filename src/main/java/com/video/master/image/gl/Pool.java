package com.video.master.image.gl;

import android.graphics.Bitmap;

import java.util.ArrayDeque;

/**
 * Keeps spare bitmaps up to a byte capacity. All pools share one {@link Cache} of items, so a
 * bitmap that the cache pushes out leaves its own pool and is recycled.
 */
public class Pool {
    private final int capacity;
    private final Cache<Item> cache;
    private final ArrayDeque<Item> items = new ArrayDeque<>();
    private int size;

    public Pool(int capacity, Cache<Item> cache) {
        this.capacity = capacity;
        this.cache = cache;
    }

    /** Returns false, leaving the bitmap to the caller, when it is larger than the whole pool. */
    public boolean put(Bitmap bitmap) {
        int bytes = bitmap.getByteCount();
        if (bytes > capacity) {
            return false;
        }
        Item evicted;
        synchronized (this) {
            while (size + bytes > capacity && !items.isEmpty()) {
                Item oldest = items.pollFirst();
                cache.remove(oldest);
                drop(oldest);
            }
            Item item = new Item(this, bitmap);
            items.addLast(item);
            size += bytes;
            evicted = cache.put(item);
        }
        if (evicted != null) {
            evicted.pool.evict(evicted);
        }
        return true;
    }

    private synchronized void evict(Item item) {
        if (items.remove(item)) {
            drop(item);
        }
    }

    private void drop(Item item) {
        size -= item.bitmap.getByteCount();
        item.bitmap.recycle();
    }

    public static class Item {
        final Pool pool;
        final Bitmap bitmap;

        Item(Pool pool, Bitmap bitmap) {
            this.pool = pool;
            this.bitmap = bitmap;
        }
    }
}
