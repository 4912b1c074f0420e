/*
 * Holds one download's settings and its runtime state. The settings are url, target path,
 * timeouts, retry limits, listeners, request headers and tags; the runtime state is size,
 * progress, status and error. Setters mostly return the same object so calls can be chained. start
 * derives an id from the url and file path when none is set, then hands the task to the
 * DownloadManager singleton; pause and stop forward the current id to that same manager.
 * NotifyUtil reads mListeners and the notify-thread flag to deliver callbacks, and toString
 * supplies the task text in both classes' log lines.
 */
package com.cs.bd.dyload.download;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadTask {
    /**
     * Zero means no id yet; generateId replaces only a zero id.
     */
    protected long mId = 0;
    protected String mUrl;
    protected String mFilePath;
    protected long mFileSize = 0;
    protected long mDownloadedBytes = 0;
    protected int mHttpConnectTimeout = 60000;
    protected int mHttpReadTimeout = 60000;
    /**
     * Compared with mRetryCount in hasRetryTimes.
     */
    protected int mMaxRetryTimes = 3;
    protected int mRetryCount = 0;
    protected boolean mIsNotifyProgress = true;
    /*** progress process precision between [0,1] **/
    protected float mProgressPrecision = 0.01f;
    /*** only wifi can download **/
    protected boolean mIsOnlyWifi;

    // runtime properties
    protected int mStatus = -1;
    protected int mErrorCode;
    protected String mErrorMsg;
    /**
     * Copy-on-write, so listeners can be added or removed while NotifyUtil iterates over them on
     * another thread.
     */
    protected List<IDownloadListener> mListeners = new CopyOnWriteArrayList<IDownloadListener>();
    protected boolean mIsNotifyOnUIThread = false;
    protected HttpRequestProperties mRequestProperties;
    protected Object mTag;
    protected HashMap<String, Object> mTagsMap;

    /**
     * Package-private, so code outside the package creates tasks through DownloadManager.create.
     * The status stays -1, which matches none of the status checks below.
     */
    DownloadTask(String url) {
        mUrl = url;
    }

    /**
     * Sets every given field, status included, directly and derives no id.
     */
    DownloadTask(long id, String url, String filePath, long fileSize, long downloadedBytes, int status) {
        mId = id;
        mUrl = url;
        mFilePath = filePath;
        mFileSize = fileSize;
        mDownloadedBytes = downloadedBytes;
        mStatus = status;
    }

    /**
     * An id that is already non-zero is returned unchanged. With an empty url or path the id stays
     * 0, yet the task still passes isValid as long as neither value is null.
     */
    private long generateId() {
        if (mId != 0) {
            return mId;
        }
        if (TextUtils.isEmpty(mFilePath) || TextUtils.isEmpty(mUrl)) {
            return 0;
        }
        mId = DownloadUtil.generateId(mUrl, mFilePath, false);
        return mId;
    }

    public DownloadTask addListener(IDownloadListener listener) {
        // Skips a listener that is already present by equals, so one listener is not called twice
        // for the same event.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
        return this;
    }

    public DownloadTask addRequestProperty(String field, String newValue) {
        // A null field is rejected before anything is created; a null value is passed on to the
        // header store, which is created on the first call.
        if (field == null) {
            throw new NullPointerException("field == null");
        }
        if (mRequestProperties == null) {
            mRequestProperties = new HttpRequestProperties();
        }
        mRequestProperties.addHeader(field, newValue);
        return this;
    }

    public float getDownloadProgress() {
        if (0 == mFileSize) {
            return 0;
        }
        // Multiplying by 1.0f forces float division: 250 of 1000 bytes gives 0.25, where long
        // division would give 0. A size of zero returns 0 instead of dividing.
        return (mDownloadedBytes * 1.0f) / mFileSize;
    }

    public long getDownloadedBytes() {
        return mDownloadedBytes;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public int getHttpConnectTimeout() {
        return mHttpConnectTimeout;
    }

    public int getHttpReadTimeout() {
        return mHttpReadTimeout;
    }

    public long getId() {
        return mId;
    }

    public int getMaxRetryTimes() {
        return mMaxRetryTimes;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public int getStatus() {
        return mStatus;
    }

    public Object getTag() {
        return mTag;
    }

    public Object getTag(String key) {
        if (mTagsMap == null) {
            return null;
        }
        return mTagsMap.get(key);
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * True while the count has not gone past the limit. With the default limit of 3 it is still
     * true at count 3 and becomes false at 4.
     */
    public boolean hasRetryTimes() {
        return (mMaxRetryTimes >= mRetryCount);
    }

    /**
     * Status 1 is the state isOnWait tests and status 2 the one isDownloading tests.
     */
    public boolean isActive() {
        return 1 == mStatus
            || 2 == mStatus;
    }

    public boolean isDownloaded() {
        return 3 == mStatus;
    }

    public boolean isDownloading() {
        return 2 == mStatus;
    }

    public boolean isNotifyOnUIThread() {
        return mIsNotifyOnUIThread;
    }

    public boolean isOnWait() {
        return 1 == mStatus;
    }

    public boolean isOnlyWifi() {
        return mIsOnlyWifi;
    }

    public boolean isPaused() {
        return 4 == mStatus;
    }

    /**
     * Checks for null only, not emptiness. DownloadManager.startDownload rejects any task that
     * fails this check.
     */
    public boolean isValid() {
        return mUrl != null && mFilePath != null;
    }

    /**
     * Uses the current mId, so a task that was never started or given an id looks up id 0. The
     * manager's boolean result is dropped.
     */
    public void pause(Context context) {
        DownloadManager.getsInstance(context).pauseDownload(mId);
    }

    public void removeListener(IDownloadListener listener) {
        mListeners.remove(listener);
    }

    public DownloadTask setDownloadedBytes(long downloadedBytes) {
        mDownloadedBytes = downloadedBytes;
        return this;
    }

    public DownloadTask setErrorCode(int errorCode) {
        mErrorCode = errorCode;
        return this;
    }

    public DownloadTask setErrorMsg(String errorMsg) {
        mErrorMsg = errorMsg;
        return this;
    }

    public DownloadTask setFilePath(String filePath) {
        mFilePath = filePath;
        return this;
    }

    public DownloadTask setFileSize(long fileSize) {
        mFileSize = fileSize;
        return this;
    }

    public DownloadTask setHttpConnectTimeout(int httpConnectTimeout) {
        mHttpConnectTimeout = httpConnectTimeout;
        return this;
    }

    public DownloadTask setHttpReadTimeout(int httpReadTimeout) {
        mHttpReadTimeout = httpReadTimeout;
        return this;
    }

    public DownloadTask setId(long id) {
        mId = id;
        return this;
    }

    public DownloadTask setMaxRetryTimes(int maxRetryTimes) {
        mMaxRetryTimes = maxRetryTimes;
        return this;
    }

    public DownloadTask setNotifyOnUIThread(boolean isNotifyOnUIThread) {
        mIsNotifyOnUIThread = isNotifyOnUIThread;
        return this;
    }

    public void setNotifyProgress(boolean isNotifyProgress) {
        mIsNotifyProgress = isNotifyProgress;
    }

    public DownloadTask setOnlyWifi(boolean onlyWifi) {
        mIsOnlyWifi = onlyWifi;
        return this;
    }

    public void setProgressPrecision(float progressPrecision) {
        mProgressPrecision = progressPrecision;
    }

    public DownloadTask setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
        return this;
    }

    /**
     * Protected, so status is set from within the package or by subclasses rather than through the
     * public setters.
     */
    protected void setStatus(int status) {
        mStatus = status;
    }

    public DownloadTask setTag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * The map is created on first use; until then getTag(String) returns null.
     */
    public DownloadTask setTag(String key, Object value) {
        if (mTagsMap == null) {
            mTagsMap = new HashMap<String, Object>();
        }
        mTagsMap.put(key, value);
        return this;
    }

    public DownloadTask setUrl(String url) {
        mUrl = url;
        return this;
    }

    /**
     * The id is settled before the manager call because the manager detects duplicates by id. The
     * returned id is 0 when it could not be derived.
     */
    public long start(Context context) {
        generateId();
        DownloadManager.getsInstance(context).startDownload(this);
        return mId;
    }

    public void stop(Context context) {
        DownloadManager.getsInstance(context).stopDownload(mId);
    }

    @Override
    public String toString() {
        return String
            .format("DownloadTask--> mId:%d, mIsOnlyWifi:%b, mIsNotifyOnUIThread:%b, mTag:%s, mFileSize:%d, mDownloadedBytes:%d, mFilePath:%s, mUrl:%s",
                mId, mIsOnlyWifi, mIsNotifyOnUIThread, mTag == null ? "null" : mTag, mFileSize, mDownloadedBytes,
                mFilePath, mUrl);
    }
}
