// Stand-in for the GDT ad SDK (an ad service, not rebuilt): a load answers "no ad" (error 5004), as a failed network load would.
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Reports "no ad" on the main thread, as the SDK reports a load that found none. */
public final class NoAd {
    private NoAd() {
    }

    public interface Receiver {
        void onNoAD(AdError error);
    }

    public static void report(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onNoAD(new AdError(AdError.NO_AD, "no ad"));
            }
        });
    }
}
