package com.video.master.wowhttp;

/**
 * Callbacks for download start, downloaded size, progress and finish.
 */
public interface ProgressCallback {

    /**
     * 下载开始
     */
    void onStart();

    void onSpeed(float unzipState);

    /**
     * 获取的文件大小
     */
    void onDownloaded(long size);

    void onProgress(int progress);

    void onFinish();

}
