package com.video.master.function.superpower.download;

import com.video.master.function.superpower.SuperPowerDetailFragment;
import com.video.master.wowhttp.ProgressCallback;

import java.lang.ref.WeakReference;

/**
 * Hears a super-power preview video's download and tells the detail page when it is done, with
 * the size downloaded; the page is held weakly, so a download outliving it goes unheard.
 */
public class DownloadCallback implements ProgressCallback {
    private final WeakReference<SuperPowerDetailFragment> fragmentRef;
    private final String videoUrl;

    public DownloadCallback(WeakReference<SuperPowerDetailFragment> fragmentRef, String videoUrl) {
        this.fragmentRef = fragmentRef;
        this.videoUrl = videoUrl;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(float progress) {
    }

    @Override
    public void onDownloaded(long size) {
        SuperPowerDetailFragment fragment = fragmentRef.get();
        if (fragment != null) {
            fragment.onVideoDownloaded(size, videoUrl);
        }
    }

    @Override
    public void onFailed(int state) {
    }

    @Override
    public void onFinish() {
    }
}
