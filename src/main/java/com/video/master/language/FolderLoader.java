package com.video.master.language;

import android.app.Activity;

import com.video.master.function.videolist.VideoListManager;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;
import com.video.master.utils.log.DebugLog;

import java.util.List;

/**
 * Scans the device's media folders ahead, while home is open, so that the album opens with them
 * at hand (VideoListManager keeps the result). After cancel() the loader no longer reports.
 */
public class FolderLoader implements VideoListManager.ScanCallback {
    private volatile boolean cancelled;

    public FolderLoader(Activity activity) {
        VideoListManager.getInstance().startScan(this, false, activity);
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(String error) {
    }

    @Override
    public void onUpdate() {
    }

    @Override
    public void onFinish(List<VideoPhotoFolderBean> folders) {
        if (!cancelled) {
            DebugLog.debug("FolderLoader", "folders ready: " + (folders == null ? 0 : folders.size()));
        }
    }
}
