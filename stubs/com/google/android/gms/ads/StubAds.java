// Stand-in for Google Mobile Ads (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;

/** Ads that a test served for the next loads; a load with none fails with "no fill" on the main thread. */
public final class StubAds {
    private static final Deque<Object> served = new ArrayDeque<>();

    private StubAds() {
    }

    /** Only a test calls this: the next load of an ad of this class gets it. */
    public static synchronized void serve(Object ad) {
        served.add(ad);
    }

    public static synchronized void clear() {
        served.clear();
    }

    static synchronized <T> T take(Class<T> type) {
        for (Object ad : served) {
            if (type.isInstance(ad)) {
                served.remove(ad);
                return type.cast(ad);
            }
        }
        return null;
    }

    public static <T> void load(Class<T> type, final AdLoadCallback<T> callback) {
        final T ad = take(type);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    callback.onAdLoaded(ad);
                } else {
                    callback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }
}
