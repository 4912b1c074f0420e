/*
 * Delivers download lifecycle events to each listener registered on a DownloadTask. Every event
 * method logs first, returns early on a null task, and then posts a runnable through execute.
 * execute runs the runnable on the main thread or on the shared executor, depending on the task's
 * isNotifyOnUIThread flag. The runnables read the task's fields when they run, not when the event
 * was raised, so listeners see whatever state the task holds at that moment.
 */
package com.cs.bd.dyload.download;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;

public class NotifyUtil {
    private static final String TAG = "dydownload";

    /**
     * Unlike the event methods, this does not check for null: a null task throws
     * NullPointerException when the flag is read.
     */
    public static void execute(DownloadTask task, Runnable runnable) {
        if (task.isNotifyOnUIThread()) {
            CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable);
        } else {
            CustomThreadExecutorProxy.getInstance().execute(runnable);
        }
    }

    static void onComplete(final DownloadTask task) {
        // The log line comes before the null check, so a null task is still logged and appears as
        // null.
        LogUtils.i(TAG, "NotifyUtil#onComplete() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {
            @Override
            public void run() {
                // Iterates a copy-on-write snapshot, so a listener removed while delivery is under
                // way can still receive this event.
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadComplete(task);
                }
            }
        });
    }

    /**
     * Each event method wraps only the single listener callback of the same name; the order
     * between connecting and connected depends on when the callers raise them.
     */
    static void onConnected(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onConnected() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {

            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadConnected(task);
                }
            }
        });
    }

    static void onConnecting(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onConnecting() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadConnecting(task);
                }
            }
        });
    }

    /**
     * DownloadManager calls this directly, with -1 for an invalid task and -7 for a duplicate. The
     * code and message are captured as final values, so the runnable delivers exactly what was
     * passed in.
     */
    static void onFail(final DownloadTask task, final int errorCode, final String errorMsg) {
        LogUtils.i(TAG, "NotifyUtil#onFail() errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "], [" + task
            + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadFail(task, errorCode, errorMsg);
                }
            }
        });
    }

    static void onPause(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onPause() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadPause(task);
                }
            }
        });
    }

    /**
     * Passes along the error that caused the retry; as in onFail, the values are fixed when this
     * is called.
     */
    static void onRetry(final DownloadTask task, final int errorCode, final String errorInfo) {
        LogUtils.i(TAG, "NotifyUtil#onRetry() [" + task + "], errorCode = [" + errorCode + "], errorMsg = ["
            + errorInfo + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadRetry(task, errorCode, errorInfo);
                }
            }
        });
    }

    static void onStart(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onStart() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {

            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadStart(task);
                }
            }
        });
    }

    static void onStop(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onStop() [" + task + "]");
        if (task == null) {
            return;
        }
        execute(task, new Runnable() {

            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadStop(task);
                }
            }
        });
    }

    static void onWait(final DownloadTask task) {
        LogUtils.i(TAG, "NotifyUtil#onWait() [" + task + "]");
        if (task == null) {
            return;
        }
        // Delivery is asynchronous here as for every event, so the listener may observe a status
        // set after this call.
        execute(task, new Runnable() {
            @Override
            public void run() {
                for (IDownloadListener listener : task.mListeners) {
                    listener.onDownloadWait(task);
                }
            }
        });
    }
}
