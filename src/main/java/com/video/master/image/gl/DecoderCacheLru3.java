/*
 * Keeps at most three DecoderCache.Entry values by string key. When a put pushes the size past
 * three, the eldest entry in LinkedHashMap order is dropped and its decoder's cancel is called,
 * all under the lock of the referenced DecoderCache.
 */
package com.video.master.image.gl;

import android.graphics.BitmapRegionDecoder;

import java.util.LinkedHashMap;
import java.util.Map;

class DecoderCacheLru3 extends LinkedHashMap<String, DecoderCache.Entry> {
    DecoderCache cache;

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, DecoderCache.Entry> eldest) {
        // cache must be set before the first put, because its lock is read on every insertion.
        synchronized(DecoderCacheLru3.this.cache.lock) {
            if(DecoderCacheLru3.this.size() > 3) {
                AdEventReporter<BitmapRegionDecoder> decoder = eldest.getValue().decoder;
                if(decoder != null) {
                    decoder.cancel();
                }

                return true;
            } else {
                // At three entries or fewer, the call defers to LinkedHashMap, whose default never
                // removes an entry.
                return super.removeEldestEntry(eldest);
            }
        }
    }

    @Override
    public DecoderCache.Entry put(String key, DecoderCache.Entry value) {
        return super.put(key, value);
    }
}
