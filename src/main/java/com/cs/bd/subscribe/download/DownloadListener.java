/*
 * Callbacks through which a download task reports its progress from being queued, through
 * connecting and progress, to an end state. EmptyDownloadListener implements each of them as a
 * no-op, so a caller can override only the callbacks it needs.
 */
package com.cs.bd.subscribe.download;

public interface DownloadListener {

    // 初始化
    void onWaiting(DownloadTask task);
    // 调用onStart()后，开始进行连接
    void onConnecting(DownloadTask task);
    // 进度
    void onProgress(DownloadTask task, float progress);
    // 暂停
    void onPause(DownloadTask task);
    // 开始
    void onStart(DownloadTask task);
    // 取消
    void onCancel(DownloadTask task);
    // 重试
    void onRetry(DownloadTask task, int errorCode, String errorMessage);
    // 成功
    void onComplete(DownloadTask task);
    // 失败
    void onError(DownloadTask task, int errorCode, String errorMessage);

    /**
     * Called once a response is accepted and its length checked, before the body is read.
     */
    void onConnected(DownloadTask task);

    public class EmptyDownloadListener implements DownloadListener {

        @Override
        public void onWaiting(DownloadTask task) {

        }

        @Override
        public void onConnecting(DownloadTask task) {

        }

        @Override
        public void onProgress(DownloadTask task, float progress) {

        }

        @Override
        public void onPause(DownloadTask task) {

        }

        @Override
        public void onStart(DownloadTask task) {

        }

        @Override
        public void onCancel(DownloadTask task) {

        }

        @Override
        public void onRetry(DownloadTask task, int errorCode, String errorMessage) {

        }

        @Override
        public void onComplete(DownloadTask task) {

        }

        @Override
        public void onError(DownloadTask task, int errorCode, String errorMessage) {

        }

        @Override
        public void onConnected(DownloadTask task) {

        }
    }

}
