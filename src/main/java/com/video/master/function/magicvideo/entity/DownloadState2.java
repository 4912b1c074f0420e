package com.video.master.function.magicvideo.entity;

/**
 * One download's state as its observers read it: status -1 idle or failed (a new request may
 * start), 0 finished, 1 downloading, 3 paused; progress 0..100. getState and getStatus give the
 * same status.
 */
public class DownloadState2 {

    private final int status;
    private final int progress;
    private final String url;

    private DownloadState2(int status, int progress, String url) {
        this.status = status;
        this.progress = progress;
        this.url = url;
    }

    public static DownloadState2 of(int status) {
        return new DownloadState2(status, 0, null);
    }

    public static DownloadState2 idle() {
        return new DownloadState2(-1, 0, null);
    }

    public static DownloadState2 downloading(int progress) {
        return new DownloadState2(1, progress, null);
    }

    public static DownloadState2 paused(int progress) {
        return new DownloadState2(3, progress, null);
    }

    public static DownloadState2 success() {
        return success(null);
    }

    public static DownloadState2 success(String url) {
        return new DownloadState2(0, 100, url);
    }

    /** A file already on disk: finished, nothing to fetch. */
    public static DownloadState2 completed() {
        return success(null);
    }

    public int getState() {
        return status;
    }

    public int getStatus() {
        return status;
    }

    public int getProgress() {
        return progress;
    }

    public String getUrl() {
        return url;
    }
}
