/*
 * A size-bounded least-recently-used map from string keys to bitmaps, where size is counted in
 * each bitmap's allocation bytes. Both put methods add the entry and then evict the eldest entries
 * until the total is at most maxSize. putAndTrim returns the evicted bitmaps to its caller, while
 * put drops that list. Every method that reads or writes the entries or the running size, except
 * isNearFull, does so while holding the instance lock.
 */
package com.video.master.function.edit.magic.loader;

import android.graphics.Bitmap;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.video.master.utils.LogUtils2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapLruCache {
    private final LinkedHashMap<String, Bitmap> entries;
    /**
     * The running byte total of all entries. trimToSize treats a negative total, or a non-zero
     * total with no entries, as an inconsistent state.
     */
    private long size;
    private final long maxSize;

    public BitmapLruCache(long maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize<=0");
        }
        this.maxSize = maxSize;
        // Uses access order, so get moves an entry to the tail and eviction takes the least
        // recently used entry from the head.
        this.entries = new LinkedHashMap<>(0, 0.75F, true);
    }

    private int sizeOf(String key, Bitmap value) {
        return value.getAllocationByteCount();
    }

    /**
     * Removes entries from the head until size is at most maxSize. For example, with maxSize 10 MB
     * and 4 MB bitmaps, a third put brings size to 12 MB, and evicting the eldest brings it back
     * to 8 MB. Evicted bitmaps are returned as they are and are not recycled here.
     */
    private ArrayList<Bitmap> trimToSize(long maxSize) {
        ArrayList<Bitmap> removeBmps = new ArrayList<>();
        while(true) {
            synchronized(this) {
                if (this.size >= 0L && (!this.entries.isEmpty() || this.size == 0L)) {
                    if (this.size <= maxSize || this.entries.isEmpty()) {
                        return removeBmps;
                    }

                    Map.Entry<String, Bitmap> toEvict = this.entries.entrySet().iterator().next();
                    if (toEvict != null) {
                        String key = toEvict.getKey();
                        Bitmap value = toEvict.getValue();
                        LogUtils2.debug("MYJ ", " 图片缓存池超过预设值！！！，maxSize = " + maxSize + "，宽为" + value.getWidth() + "，高为 " + value.getHeight());
                        removeBmps.add(this.entries.remove(key));
                        this.size -= (long) this.sizeOf(key, value);
                        continue;
                    }
                    return removeBmps;
                }

                throw new IllegalStateException(this.getClass().getName() + ".sizeOf() is reporting inconsistent results: mCurrentSize= " + this.size + "， mCache isEmpty = " + this.entries.isEmpty());
            }
        }
    }

    /**
     * Recycles every bitmap in the cache that is not already recycled, then empties the map and
     * sets the size to zero.
     */
    public void evictAll() {
        synchronized(this) {
            for (Map.Entry<String, Bitmap> entry : entries.entrySet()) {
                if(entry.getValue() != null && !entry.getValue().isRecycled())
                    entry.getValue().recycle();
            }
            this.entries.clear();
            this.size = 0L;
        }
    }

    public Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            synchronized(this) {
                return this.entries.get(key);
            }
        }
    }

    /**
     * Reports whether adding sizeAdd bytes would reach 75% of maxSize. For example, with maxSize
     * 100, size 60 and sizeAdd 15, the sum of 75 is at the threshold, so it returns true.
     */
    public boolean isNearFull(long sizeAdd) {
        return this.size + sizeAdd >= maxSize * 0.75f;
    }

    public Collection<String> keys() {
        synchronized(this) {
            // Returns a copy of the keys, so callers can iterate over them while the cache
            // changes.
            return new HashSet<>(this.entries.keySet());
        }
    }

    public boolean put(String key, Bitmap value) {
        if (key != null && value != null) {
            synchronized(this) {
                // When the same key is put again, the new size is added and the old one
                // subtracted, so replacing a 4 MB bitmap with a 6 MB one adds a net 2 MB.
                this.size = this.size + (long) this.sizeOf(key, value);
                Bitmap previous = this.entries.put(key, value);
                if (previous != null) {
                    this.size = this.size - (long) this.sizeOf(key, previous);
                }
                this.trimToSize(maxSize);
                return true;
            }
        } else {
            // A null key or value leaves the cache unchanged, only logs to Crashlytics and returns
            // false.
            FirebaseCrashlytics.getInstance().log("key null: " + (key == null ? Boolean.TRUE : key) + ", value null: " + (value == null));
            return false;
        }
    }

    public ArrayList<Bitmap> putAndTrim(String key, Bitmap value) {
        ArrayList<Bitmap> list = new ArrayList<>();
        if (key != null && value != null) {
            synchronized(this) {
                this.size += (long) this.sizeOf(key, value);
                Bitmap previous = this.entries.put(key, value);
                if (previous != null) {
                    this.size -= (long) this.sizeOf(key, previous);
                }
                return this.trimToSize(maxSize);
            }
        } else {
            FirebaseCrashlytics.getInstance().log("key null: " + (key == null ? Boolean.TRUE : key) + ", value null: " + (value == null));
            return list;
        }
    }

    /**
     * Takes the entry out of the map without recycling the bitmap.
     */
    public void remove(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        } else {
            synchronized(this) {
                Bitmap previous = this.entries.remove(key);
                if (previous != null) {
                    // A recycled bitmap's size is estimated at 4 bytes per pixel, so a 100×100
                    // bitmap removes 40,000 bytes from the total.
                    if(previous.isRecycled()) this.size = (long)(this.size - previous.getWidth() * previous.getHeight() * 4.0f);
                    else this.size -= (long)this.sizeOf(key, previous);
                }

            }
        }
    }

    @Override
    public final synchronized String toString() {
        return String.format("Lrucache[maxSize=%d]", maxSize);
    }
}
