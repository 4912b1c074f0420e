/*
 * Each handler runs one task's attempts on a pool thread, while pause and stop may come from other
 * threads. The paused and stopped flags are checked before the run, between attempts and before
 * each buffer read, so either call ends the transfer early. Status goes 1 waiting, 2 running, 3
 * complete, 4 paused or failed, -1 stopped. Finish, final failure, pause and stop each remove the
 * handler from the manager.
 */
package com.cs.bd.dyload.download;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.NetUtil;
import com.cs.bd.commerce.util.io.DataBaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs one plugin download on the manager's pool: resumes from the stored row when the file on
 * disk still matches it, retries failures up to the task's limit, keeps the row up to date and
 * tells the task's listeners (through NotifyUtil) of each step.
 * Error codes: -2 no space, -3 file not writable, -4 no network, -5 http error, -6 no wifi.
 */
public class DownloadHandler implements Runnable {
    private static final String TAG = "dydownload";

    private final Context context;
    private final DataBaseHelper db;
    private final DownloadManager manager;
    private final DownloadTask task;
    /**
     * Guards only the paused and stopped flags; the status, row and notice work after each flag
     * change runs once the lock is released.
     */
    private final Object lock = new Object();
    private boolean paused;
    private boolean stopped;

    public DownloadHandler(Context context, DataBaseHelper db, DownloadManager manager, DownloadTask task) {
        this.context = context;
        this.db = db;
        this.manager = manager;
        this.task = task;
    }

    public long getId() {
        return task.getId();
    }

    public DownloadTask getDownloadTask() {
        return task;
    }

    /** Queued on the pool: status 1 (waiting). */
    public void onDownloadWait(DownloadTask task) {
        task.setStatus(1);
        NotifyUtil.onWait(task);
    }

    public void pause() {
        synchronized (lock) {
            // A paused or stopped handler ignores pause, so its status, row write and notice
            // happen once. Stop checks only stopped, so a paused download can still be stopped and
            // its row deleted.
            if (paused || stopped) {
                return;
            }
            paused = true;
        }
        // Status 4 with the row kept means a later run finds the stored bytes and can resume from
        // them.
        task.setStatus(4);
        DownloadInfoTable.update(db, task);
        manager.removeHandler(this);
        NotifyUtil.onPause(task);
    }

    public void stop() {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            stopped = true;
        }
        task.setStatus(-1);
        // With the row gone, a later start of the same id inserts a fresh row. The partial file is
        // deleted only by run, after its loop ends.
        DownloadInfoTable.delete(db, task.getId());
        manager.removeHandler(this);
        NotifyUtil.onStop(task);
    }

    private boolean isCancelled() {
        synchronized (lock) {
            return paused || stopped;
        }
    }

    @Override
    public void run() {
        // A pause or stop that came while the task was queued ends the run before any status
        // change or network work.
        if (isCancelled()) {
            return;
        }
        task.setStatus(2);
        NotifyUtil.onStart(task);
        // A stored row supplies the size and bytes so far, which download checks against the file
        // on disk before resuming. With no row, the task is inserted so that later updates have a
        // row to write to.
        DownloadTask stored = DownloadInfoTable.query(db, task.getId());
        if (stored != null) {
            task.setFileSize(stored.getFileSize()).setDownloadedBytes(stored.getDownloadedBytes());
        } else {
            DownloadInfoTable.insert(db, task);
        }
        // Each failed attempt adds one retry. Cancellation leaves the loop without a fail notice.
        // When hasRetryTimes turns false after the count rises, the task is marked 4, saved and
        // reported as failed with the last attempt's error. Otherwise onRetry is sent and the next
        // attempt starts at once, with no delay.
        while (!download() && !isCancelled()) {
            task.setRetryCount(task.getRetryCount() + 1);
            if (!task.hasRetryTimes()) {
                task.setStatus(4);
                DownloadInfoTable.update(db, task);
                manager.removeHandler(this);
                NotifyUtil.onFail(task, task.getErrorCode(), task.getErrorMsg());
                break;
            }
            NotifyUtil.onRetry(task, task.getErrorCode(), task.getErrorMsg());
        }
        // Resetting the count gives a later run of the same task its full set of retries again.
        task.setRetryCount(0);
        if (stopped) {
            // A stop during the transfer deletes the partial file after the stream has closed; a
            // pause keeps it for resuming.
            new File(task.getFilePath()).delete();
        }
    }

    /** One attempt; false on an error (kept in the task's error code and message). */
    private boolean download() {
        if (!NetUtil.isNetWorkAvailable(context)) {
            return fail(-4, "network is not available");
        }
        if (task.isOnlyWifi() && !NetUtil.isWifiEnable(context)) {
            return fail(-6, "wifi is not available");
        }
        File file = new File(task.getFilePath());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return fail(-3, "fail to create file");
        }
        // Resume only when the file on disk still holds exactly the bytes that the row counts.
        long start = file.exists() && file.length() == task.getDownloadedBytes() ? task.getDownloadedBytes() : 0;
        // When the file already holds every byte, say 5000 of a 5000-byte size, the attempt
        // completes without any request.
        if (start > 0 && start == task.getFileSize()) {
            return finish();
        }
        NotifyUtil.onConnecting(task);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(task.getHttpConnectTimeout());
            connection.setReadTimeout(task.getHttpReadTimeout());
            // Asks only for the rest: with 3000 bytes on disk it sends "bytes=3000-".
            if (start > 0) {
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            if (task.mRequestProperties != null) {
                for (Map.Entry<String, String> header : task.mRequestProperties.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            // A 200 means the server sent the whole file, so start drops to 0 and the file is
            // rewritten from its beginning instead of appended to; any code other than 200 or 206
            // fails the attempt.
            if (code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                return fail(-5, "http response " + code);
            }
            long length = connection.getContentLength();
            // For a 206 the content length counts only the remaining bytes, so 3000 on disk plus
            // 2000 sent gives a size of 5000. An unknown length (-1) stores size 0, which is later
            // replaced by the bytes actually read.
            task.setDownloadedBytes(start).setFileSize(length > 0 ? start + length : 0);
            // Only the bytes still to come are checked against the directory's usable space.
            if (length > 0 && dir != null && length > dir.getUsableSpace()) {
                return fail(-2, "out of space");
            }
            NotifyUtil.onConnected(task);
            // Saves the new size and start before any data arrives, so the row has them even if
            // the transfer ends early.
            DownloadInfoTable.update(db, task);
            float lastProgress = task.getDownloadProgress();
            // The stream appends only when resuming; with start 0 an existing file is truncated
            // and written afresh.
            try (InputStream in = connection.getInputStream();
                 FileOutputStream out = new FileOutputStream(file, start > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                // Checking before each read makes a pause or stop end the transfer after at most
                // one more 8192-byte buffer.
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    task.setDownloadedBytes(task.getDownloadedBytes() + read);
                    float progress = task.getDownloadProgress();
                    // The row is saved and progress sent only once progress has grown by
                    // mProgressPrecision since the last notice: with a notice at 0.30 and
                    // precision 0.05, nothing more goes out until 0.35. With mIsNotifyProgress
                    // false, the row is not saved during the transfer at all.
                    if (task.mIsNotifyProgress && progress - lastProgress >= task.mProgressPrecision) {
                        lastProgress = progress;
                        DownloadInfoTable.update(db, task);
                        notifyProgress(progress);
                    }
                }
            }
            // A cancelled attempt returns true so that run leaves its loop instead of counting a
            // retry; pause or stop has already set the status.
            if (isCancelled()) {
                return true;
            }
            // With no size known, the bytes read become the size, so the stored row and the
            // progress describe the finished file.
            if (task.getFileSize() <= 0) {
                task.setFileSize(task.getDownloadedBytes());
            }
            return finish();
        } catch (IOException e) {
            LogUtils.w(TAG, "DownloadHandler#download " + task, e);
            return fail(-5, "http connection exception: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reached both after a full transfer and when the file was already complete; it sends progress
     * 1 before the completion notice.
     */
    private boolean finish() {
        task.setStatus(3);
        DownloadInfoTable.update(db, task);
        manager.removeHandler(this);
        notifyProgress(1f);
        NotifyUtil.onComplete(task);
        return true;
    }

    /**
     * Keeps the cause on the task so that run's retry and fail notices report the last attempt's
     * error.
     */
    private boolean fail(int code, String message) {
        task.setErrorCode(code).setErrorMsg(message);
        return false;
    }

    /**
     * With mIsNotifyProgress false, no progress goes out, including finish's final 1; otherwise
     * each listener gets it through NotifyUtil.execute.
     */
    private void notifyProgress(final float progress) {
        if (!task.mIsNotifyProgress) {
            return;
        }
        NotifyUtil.execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadProgress(task, progress);
                }
            }
        });
    }
}
