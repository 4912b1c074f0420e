package com.video.master.function.joke.model;

import com.video.master.wowhttp.ProgressCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each running download's listener under its URL. The wrapper handed to the downloader
 * forwards to the listener registered for that URL; once the URL is released (cancelled or
 * failed) the old transfer's callbacks reach no one, and a later request registers afresh.
 */
public class DownloadCacheHelper {

    private static final Map<String, ProgressCallback> LISTENERS = new HashMap<>();

    public static ProgressCallback wrapListener(final String url, ProgressCallback listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(url, listener);
        }
        return new ProgressCallback() {
            @Override
            public void onStart() {
                ProgressCallback target = get(url);
                if (target != null) {
                    target.onStart();
                }
            }

            @Override
            public void onProgress(float unzipState) {
                ProgressCallback target = get(url);
                if (target != null) {
                    target.onProgress(unzipState);
                }
            }

            @Override
            public void onDownloaded(long size) {
                ProgressCallback target = get(url);
                if (target != null) {
                    target.onDownloaded(size);
                }
            }

            @Override
            public void onFailed(int progress) {
                ProgressCallback target = get(url);
                if (target != null) {
                    target.onFailed(progress);
                }
            }

            @Override
            public void onFinish() {
                ProgressCallback target = get(url);
                if (target != null) {
                    target.onFinish();
                }
            }
        };
    }

    public static void release(String url) {
        synchronized (LISTENERS) {
            LISTENERS.remove(url);
        }
    }

    private static ProgressCallback get(String url) {
        synchronized (LISTENERS) {
            return LISTENERS.get(url);
        }
    }
}
