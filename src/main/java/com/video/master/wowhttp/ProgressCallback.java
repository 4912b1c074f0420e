package com.video.master.wowhttp;

/**
 * Callbacks for download start, progress, completion, failure and pause.
 */
public interface ProgressCallback {

    /**
     * 下载开始
     */
    void onStart();

    /** The downloaded fraction, 0 to 1. */
    void onProgress(float progress);

    /**
     * The download completed; durationMillis is how long it took (0 when the file was already there).
     */
    void onDownloaded(long durationMillis);

    /** The download failed with errorCode (1: no network or a failed download, 4: the download could not start). */
    void onFailed(int errorCode);

    /** The download was paused. */
    void onFinish();

}
