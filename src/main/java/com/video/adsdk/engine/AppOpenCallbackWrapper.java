/*
 * Wraps an app open ad load callback so that only the first load result, success or failure,
 * reaches the wrapped callback. wrap puts each new wrapper in a static list, which keeps it
 * reachable while the load is pending. The first result handler to fire hands the result on, and
 * then detach clears the delegate and removes the wrapper from that list.
 */
package com.video.adsdk.engine;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the first load result to the wrapped callback; wrappers are kept
 * strongly referenced until they have delivered a result.
 */
public class AppOpenCallbackWrapper extends AppOpenAd.AppOpenAdLoadCallback {

    /**
     * Holds strong references to wrappers that have not yet delivered a result; the list has no
     * locking, and wrap is marked main-thread only.
     */
    private static final List<AppOpenAd.AppOpenAdLoadCallback> callbacks = new ArrayList<>();

    @Nullable
    private AppOpenAd.AppOpenAdLoadCallback delegate;

    @MainThread
    public static AppOpenAd.AppOpenAdLoadCallback wrap(AppOpenAd.AppOpenAdLoadCallback callback) {
        AppOpenCallbackWrapper wrapper = new AppOpenCallbackWrapper(callback);
        callbacks.add(wrapper);
        return wrapper;
    }

    private AppOpenCallbackWrapper(@Nullable AppOpenAd.AppOpenAdLoadCallback callback) {
        delegate = callback;
    }

    private void detach() {
        delegate = null;
        callbacks.remove(this);
    }

    @Override
    public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
        super.onAdLoaded(appOpenAd);
        // The delegate is read into a local and null-checked, so once detach has run, any later
        // result finds null and is dropped.
        AdLoadCallback callback = delegate;
        if (callback != null) {
            callback.onAdLoaded(appOpenAd);
            detach();
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        AdLoadCallback callback = delegate;
        if (callback != null) {
            callback.onAdFailedToLoad(loadAdError);
            detach();
        }
    }
}
