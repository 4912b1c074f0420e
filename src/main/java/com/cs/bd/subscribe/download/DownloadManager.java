/*
 * Keeps one process-wide manager that runs each task on a ThreadPool built with 2 and tracks the
 * DownloadHandler of every task in flight. startDownload() rejects invalid tasks and duplicate
 * ids, registers a handler and submits it. Handlers remove themselves through removeHandler() when
 * they complete, fail, pause or are cancelled, so stopDownload() finds only tasks still queued or
 * running. Every lookup and change of the handler list happens under lock.
 */
package com.cs.bd.subscribe.download;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.thread.ThreadPool;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    private static final String TAG = "dydownload";

    private Context appContext;

    private ThreadPool threadPool;

    /**
     * Copy-on-write list, so shutdown() can iterate while handler.pause() removes entries without
     * a ConcurrentModificationException.
     */
    private List<DownloadHandler> handlers = new CopyOnWriteArrayList<DownloadHandler>();
    private DataBaseHelper database;

    private static volatile DownloadManager instance;

    /**
     * Guards the handler list; findHandler takes it again while startDownload already holds it,
     * which Java's reentrant monitors allow.
     */
    private byte[] lock = new byte[0];

    private DownloadManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.database = DownloadDatabase.getInstance(appContext);
        this.threadPool = new ThreadPool(2);
    }

    private DownloadHandler findHandler(long id) {
        synchronized (lock) {
            DownloadHandler downloadHandler = null;
            for (DownloadHandler handler: handlers) {
                if (id == handler.getId()) {
                    downloadHandler = handler;
                    break;
                }
            }
            return downloadHandler;
        }
    }


    public static DownloadManager getInstance(Context context) {
        if (instance == null) {// 双重锁定，只有在第一次实例化的时候使用同步机制
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context);
                }
            }
        }
        return instance;
    }


    public void shutdown() {
        threadPool.shutDown();
        synchronized (lock) {
            // 暂停所有handler
            for (DownloadHandler handler : handlers) {
                // Each pause() flags the handler's read loop and calls removeHandler on this same
                // thread.
                handler.pause();
            }
            handlers.clear();
        }
    }


    public DownloadTask createTask(String url) {
        return new DownloadTask(url);
    }

    void removeHandler(DownloadHandler handler) {
        synchronized (lock) {
            handlers.remove(handler);
        }
    }

    void startDownload(DownloadTask task) {
        LogUtils.i(TAG, "DownloadManager#startDownload() called with: task = [" + task + "]");
        if (task == null || !task.isValid()) {
            NotifyUtil.onFail(task, -1, "url or filepath is empty");
            return;
        }
        DownloadHandler downloadHandler;
        synchronized (lock) {
            // The duplicate check uses the id that DownloadTask.start() computes from url and
            // filePath, and runs under lock together with the add, so two concurrent starts cannot
            // both pass it.
            downloadHandler = findHandler(task.getId());
            if (downloadHandler != null) {
                NotifyUtil.onFail(task, -7, "task with the same url and filePath is already exist");
                LogUtils.w(TAG, "[DownloadManager#startDownload] 重复的任务-->" + task);
                return;
            }
            downloadHandler = new DownloadHandler(appContext, database, this, task);
            handlers.add(downloadHandler);
        }
        threadPool.submit(downloadHandler);
        downloadHandler.onStart(task);
    }


    /**
     * 停止一个下载中的Action
     */
    boolean stopDownload(long taskId) {
        LogUtils.i(TAG, "DownloadManager#stopDownload() called with: id = [" + taskId + "]");
        DownloadHandler downloadHandler;
        synchronized (lock) {
            downloadHandler = findHandler(taskId);
        }
        // Returns false when no handler is registered, for example when the task has already
        // completed, failed or been paused.
        if (downloadHandler == null) {
            return false;
        }
        downloadHandler.stop();
        return true;
    }

}
