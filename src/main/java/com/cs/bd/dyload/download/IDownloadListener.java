package com.cs.bd.dyload.download;

/** What a plugin download tells its listeners, one call per step (see NotifyUtil). */
public interface IDownloadListener {
    void onDownloadWait(DownloadTask task);

    void onDownloadStart(DownloadTask task);

    void onDownloadConnecting(DownloadTask task);

    void onDownloadConnected(DownloadTask task);

    /** progress is between 0 and 1. */
    void onDownloadProgress(DownloadTask task, float progress);

    void onDownloadComplete(DownloadTask task);

    void onDownloadPause(DownloadTask task);

    void onDownloadStop(DownloadTask task);

    void onDownloadRetry(DownloadTask task, int errorCode, String errorMsg);

    void onDownloadFail(DownloadTask task, int errorCode, String errorMsg);
}
