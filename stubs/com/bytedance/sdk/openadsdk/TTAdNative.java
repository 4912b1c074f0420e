// Stand-in for the Pangle ad SDK (an ad service, not rebuilt): loads answer "no ad" as a failed network load would, unless a test serves one.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/** Each load answers on the main thread: the ad a test served for its kind, or error 20001 (no ad). */
public class TTAdNative {
    static final int NO_AD = 20001;
    private static final Deque<Object> served = new ArrayDeque<>();

    /** Only a test calls this: the next load of an ad of this kind gets it. */
    public static synchronized void serve(Object ad) {
        served.add(ad);
    }

    private static synchronized <T> T take(Class<T> type) {
        for (Object ad : served) {
            if (type.isInstance(ad)) {
                served.remove(ad);
                return type.cast(ad);
            }
        }
        return null;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface DrawFeedAdListener extends ErrorListener {
        void onDrawFeedAdLoad(List<TTDrawFeedAd> ads);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private void expressLoad(final NativeExpressAdListener listener) {
        final TTNativeExpressAd ad = take(TTNativeExpressAd.class);
        post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onNativeExpressAdLoad(Collections.singletonList(ad));
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    /**
     * The slot is ignored here. Banner and draw express loads both take the next served
     * TTNativeExpressAd and answer with a one-element list, whatever ad count the slot asks for.
     * The Pangle SDK requests ads by the slot's code ID.
     */
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        expressLoad(listener);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        expressLoad(listener);
    }

    public void loadDrawFeedAd(AdSlot slot, final DrawFeedAdListener listener) {
        final TTDrawFeedAd ad = take(TTDrawFeedAd.class);
        post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onDrawFeedAdLoad(Collections.singletonList(ad));
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        final TTFullScreenVideoAd ad = take(TTFullScreenVideoAd.class);
        post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onFullScreenVideoAdLoad(ad);
                    listener.onFullScreenVideoCached();
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        final TTRewardVideoAd ad = take(TTRewardVideoAd.class);
        post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onRewardVideoAdLoad(ad);
                    listener.onRewardVideoCached();
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }

    /**
     * This stub ignores the timeout and never calls onTimeout. The Pangle SDK reports a splash
     * load that runs past the timeout through onTimeout.
     */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
        final TTSplashAd ad = take(TTSplashAd.class);
        post(new Runnable() {
            @Override
            public void run() {
                if (ad != null) {
                    listener.onSplashAdLoad(ad);
                } else {
                    listener.onError(NO_AD, "no ad");
                }
            }
        });
    }
}
