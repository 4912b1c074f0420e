/*
 * Entry carries a decoder typed AdEventReporter<BitmapRegionDecoder>, and lock is the monitor that
 * the LRU maps synchronize on.
 */
package com.video.master.image.gl;

import android.graphics.BitmapRegionDecoder;

public class DecoderCache {
    protected Object lock;

    public class Entry {
        AdEventReporter<BitmapRegionDecoder> decoder;
        public Entry() {
        }
    }
}
