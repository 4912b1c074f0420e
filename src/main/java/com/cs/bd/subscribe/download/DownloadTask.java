/*
 * Holds one download's settings and live state: url and target path, byte counts, timeouts, retry
 * limits, status and listeners. start() computes the id and hands the task to DownloadManager,
 * whose DownloadHandler then updates fileSize, downloadedBytes, retryCount and status in place
 * from its worker thread. The status values the handler sets are -1 for new or cancelled, 1 for
 * queued, 2 for connecting, 3 for complete and 4 for paused or failed.
 */
package com.cs.bd.subscribe.download;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {

    protected String url;
    protected String filePath;

    // 定义一个id作为唯一标识，方便数据库操作
    protected long id = 0;

    // 定义文件大小，fileSize包含断点之前的文件长度和服务器在response中返回的ContentLength。downloadedBytes表示当前已经下载好的文件长度
    protected long fileSize = 0;
    protected long downloadedBytes = 0;

    /**
     * Both timeouts are in milliseconds as passed to HttpURLConnection, 60 seconds each.
     */
    protected int connectTimeout = 60 * 1000;
    protected int readTimeout = 60 * 1000;

    // 请求的头信息
    protected RequestConfig headers;

    /**
     * With the >= check in canRetry, 3 allows three retries after the first failure, four attempts
     * in all.
     */
    protected int maxRetries = 3;
    protected int retryCount = 0;

    // 任务的状态
    protected int status = -1;

    protected List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    protected boolean notifyOnUiThread = false;

    protected boolean wifiOnly;

    protected boolean progressEnabled = true;
    /**
     * Smallest gain in progress, as a fraction of fileSize, between progress callbacks; 0.01 gives
     * at most about 100 updates per download.
     */
    protected float minProgressStep = 0.01f;

    protected Object tag;


    DownloadTask(String url) {
        this.url = url;
    }

    DownloadTask(long id, String url, String filePath, final long fileSize, final long downloadedByes, int status) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.downloadedBytes = downloadedByes;
        this.status = status;
    }

    // 根据url和filePath生成id
    private long resolveId() {
        // An id already set, by the database constructor or an earlier start, is kept.
        if (this.id != 0) {
            return this.id;
        }
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url)) {
            return 0;
        }
        // The id is whatever FileSizeUtil.getRemoteFileSize returns for url and filePath, and it
        // is cached in the field.
        this.id = FileSizeUtil.getRemoteFileSize(url, filePath, false);
        return this.id;
    }

    public DownloadTask addListener(DownloadListener downloadListener) {
        // Duplicates are skipped using the listener's equals().
        if (!this.listeners.contains(downloadListener)) {
            this.listeners.add(downloadListener);
        }
        return this;
    }


    public float getProgress() {
        // A fraction from 0 to 1, not a percentage. Example: 250 of 1000 bytes gives 0.25; it is 0
        // while fileSize is still unknown.
        return 0L == fileSize ? 0 : downloadedBytes * 1.0f / fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }


    public int getReadTimeout() {
        return readTimeout;
    }


    public long getId() {
        return this.id;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getStatus() {
        return status;
    }


    public String getUrl() {
        return url;
    }


    public boolean canRetry() {
        return maxRetries >= retryCount;
    }

    public boolean isCompleted() {
        return 3 == status;
    }

    public boolean isNotifyOnUiThread() {
        return notifyOnUiThread;
    }

    public boolean isOnlyWifi() {
        return wifiOnly;
    }

    public boolean isPaused() {
        return 4 == status;
    }

    public boolean isValid() {
        return url != null && filePath != null;
    }

    public DownloadTask setErrorCode(int errorCode) {
        return this;
    }

    public DownloadTask setErrorMessage(String errorMessage) {
        return this;
    }


    public DownloadTask setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }


    public DownloadTask setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    @Override
    public String toString() {
        return String.format("DownloadTask--> mId:%d, mIsOnlyWifi:%b, mIsNotifyOnUIThread:%b, mTag:%s, mFileSize:%d, " +
                        "mDownloadedBytes:%d, mFilePath:%s, mUrl:%s",
                id, wifiOnly, notifyOnUiThread, tag == null ? "null" : tag, fileSize, downloadedBytes, filePath, url);
    }

    public DownloadTask setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    protected void setStatus(int status) {
        this.status = status;
    }


    /**
     * The returned id is the key that stopDownload() and the database row use.
     */
    public long start(Context context) {
        resolveId();
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        downloadManager.startDownload(this);
        return id;
    }

    public void stop(Context context) {
        DownloadManager downloadManager = DownloadManager.getInstance(context);
        downloadManager.stopDownload(this.id);

    }

}
