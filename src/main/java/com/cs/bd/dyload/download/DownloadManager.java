/*
 * Keeps one registry for the whole process of the downloads now running. Each started DownloadTask
 * is wrapped in a DownloadHandler, recorded in mHandlers and submitted to a ThreadPool. Pause,
 * stop and lookup requests find that handler by the task's id, and removeHandler takes a handler
 * out of the registry. getAllDownloadTasks merges the in-memory tasks with the rows read through
 * DownloadInfoTable. Every access to mHandlers happens under mHandlersLock, and the list is also
 * copy-on-write.
 */
package com.cs.bd.dyload.download;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.thread.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {
    private static final String TAG = "dydownload";

    private static DownloadManager sInstance = null;
    private DataBaseHelper mDbHelper;
    private ThreadPool mThreadPool;
    private Context mContext;
    /**
     * Live handlers; startDownload allows at most one per task id.
     */
    private List<DownloadHandler> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * 队列锁
     */
    private byte[] mHandlersLock = new byte[0];

    /**
     * Scans in order and returns the first handler whose id matches, or null. The monitor is
     * reentrant, so callers that already hold mHandlersLock can call this.
     */
    private DownloadHandler findHandler(long id) {
        DownloadHandler rt = null;
        synchronized (mHandlersLock) {
            for (DownloadHandler item : mHandlers) {
                if (id == item.getId()) {
                    rt = item;
                    break;
                }
            }
        }
        return rt;
    }

    /**
     * Creates the singleton lazily with double-checked locking. The context passed on any later
     * call is ignored.
     */
    public static DownloadManager getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    private DownloadManager(Context context) {
        // Keeps the application context rather than the one passed in, because this singleton
        // lives as long as the process.
        mContext = context.getApplicationContext();
        mDbHelper = DownloadDataBase.getsInstance(mContext);
        mThreadPool = new ThreadPool(2);
    }

    /**
     * Shuts the pool down first. Then, inside one hold of the lock, it pauses every registered
     * handler and empties the registry, so no lookup sees a half-cleared list.
     */
    public void clearTasks() {
        mThreadPool.shutDown();
        synchronized (mHandlersLock) {
            for (DownloadHandler item : mHandlers) {
                item.pause();
            }
            mHandlers.clear();
        }

    }

    /**
     * for internal call
     */
    void startDownload(DownloadTask task) {
        LogUtils.i(TAG, "DownloadManager#startDownload() called with: task = [" + task + "]");
        // Validity only requires a non-null url and filePath. A null task goes to onFail, which
        // logs it and returns without notifying anyone.
        boolean valid = task != null && task.isValid();
        if (!valid) {
            NotifyUtil.onFail(task, -1, "url or filepath is empty");
            return;
        }

        DownloadHandler handler;
        // The duplicate check and the add share one hold of the lock, so two concurrent starts
        // with the same id cannot both register a handler. The second start is reported with code
        // -7.
        synchronized (mHandlersLock) {
            if (findHandler(task.getId()) != null) {
                NotifyUtil.onFail(task, -7,
                    "task with the same url and filePath is already exist");
                LogUtils.w(TAG, "[DownloadManager#startDownload] 重复的任务-->" + task);
                return;
            }

            handler = new DownloadHandler(mContext, mDbHelper, this, task);
            mHandlers.add(handler);
        }

        // Submission and the wait notification happen after the lock is released, so the registry
        // is not blocked while the pool takes the work.
        mThreadPool.submit(handler);
        handler.onDownloadWait(task);
    }

    void removeHandler(DownloadHandler handler) {
        synchronized (mHandlersLock) {
            mHandlers.remove(handler);
        }
    }

    /**
     * for internal call
     */
    boolean stopDownload(long id) {
        LogUtils.i(TAG, "DownloadManager#stopDownload() called with: id = [" + id + "]");
        DownloadHandler handler;
        synchronized (mHandlersLock) {
            handler = findHandler(id);
        }
        if (handler == null) {
            return false;
        }
        handler.stop();
        return true;
    }

    /**
     * for internal call
     */
    boolean pauseDownload(long id) {
        LogUtils.i(TAG, "DownloadManager#pauseDownload() called with: id = [" + id + "]");
        DownloadHandler handler;
        synchronized (mHandlersLock) {
            handler = findHandler(id);
        }
        if (handler == null) {
            return false;
        }
        handler.pause();
        return true;
    }

    /**
     * for internal call
     */
    private DownloadHandler findHandler(String url) {
        if (url == null) {
            return null;
        }
        DownloadHandler rt = null;
        synchronized (mHandlersLock) {
            for (DownloadHandler item : mHandlers) {
                if (url.equals(item.getDownloadTask().getUrl())) {
                    rt = item;
                    break;
                }
            }
        }
        return rt;
    }

    /**
     * Returns the in-memory tasks first, followed by the stored tasks that are not already among
     * them.
     */
    public List<DownloadTask> getAllDownloadTasks() {
        List<DownloadTask> result = new ArrayList<DownloadTask>();
        synchronized (mHandlersLock) {
            for (DownloadHandler item : mHandlers) {
                result.add(item.getDownloadTask());
            }
        }
        List<DownloadTask> caches = DownloadInfoTable.queryAll(mDbHelper);
        // drop stored tasks that are already handled in memory
        for (int i = 0; i < caches.size(); i++) {
            DownloadTask cache = caches.get(i);
            for (DownloadTask item : result) {
                if (cache != null && cache.equals(item)) {
                    // Removing index i shifts the later items down, so i is decremented to check
                    // the same index again. For example, with caches [A, B] and A in memory, A is
                    // removed and B, now at index 0, is examined next.
                    caches.remove(i);
                    i--;
                    break;
                }
            }
        }
        result.addAll(caches);
        return result;
    }

    public DownloadTask getDownloadTask(long id) {
        // Looks only at live handlers, so a task known only from storage gives null here.
        DownloadHandler handler = findHandler(id);
        DownloadTask rt = null;
        if (handler != null) {
            rt = handler.getDownloadTask();
        }
        return rt;
    }

    public DownloadTask create(String url) {
        return new DownloadTask(url);
    }


    /**
     * A null list is ignored. Each task goes through the single-task path, so invalid or duplicate
     * tasks fail one by one without stopping the rest.
     */
    public void startDownload(List<DownloadTask> tasks) {
        if (tasks == null) {
            return;
        } else {
            for (DownloadTask task : tasks) {
                startDownload(task);
            }
        }
    }

    /**
     * The boolean results of the single-id calls are discarded. A null list, or a null element
     * being unboxed, throws NullPointerException.
     */
    public void pauseDownload(List<Long> ids) {
        for (long id : ids) {
            pauseDownload(id);
        }
    }

    public void stopDownload(List<Long> ids) {
        for (long id : ids) {
            stopDownload(id);
        }
    }
}
