/*
 * Passes download lifecycle events from a DownloadTask to every listener in task.listeners.
 * dispatch picks the thread per task: the main thread when the task asks for UI-thread
 * notification, otherwise the shared executor from CustomThreadExecutorProxy. Each notifier logs,
 * returns early on a null task, and posts one Runnable that calls the listeners in list order.
 * Several notifier names pair with differently named listener callbacks: onConnecting goes to
 * onWaiting, onStart to onConnecting, onStop to onCancel and onWait to onStart. Any change must
 * keep those pairings.
 */
package com.cs.bd.subscribe.download;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.thread.CustomThreadExecutorProxy;

public class NotifyUtil {

    /**
     * The task's UI-thread flag is read at dispatch time, once per event.
     */
    public static void dispatch(DownloadTask downloadTask, Runnable runnable) {
        if (downloadTask.isNotifyOnUiThread()) {
            CustomThreadExecutorProxy.getInstance().runOnMainThread(runnable);
        } else {
            CustomThreadExecutorProxy.getInstance().execute(runnable);
        }
    }

    static void onComplete(final DownloadTask task) {
        // The log line is written before the null check, so a null task still logs, with "null" in
        // brackets.
        LogUtils.i("dydownload", "NotifyUtil#onComplete() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                // task.listeners is read when the Runnable runs, not when it is posted, so
                // listeners added or removed in between change who is notified.
                for (final DownloadListener listener : task.listeners) {
                    listener.onComplete(task);
                }
            }
        });
    }

    static void onConnected(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onConnected() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    listener.onConnected(task);
                }
            }
        });
    }

    static void onConnecting(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onConnecting() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    // A connecting event reaches listeners as onWaiting.
                    listener.onWaiting(task);
                }
            }
        });
    }

    /**
     * errorCode and errorMsg are captured as finals and passed to each listener's onError
     * unchanged.
     */
    static void onFail(final DownloadTask task, final int errorCode, final String errorMsg) {
        LogUtils.i("dydownload", "NotifyUtil#onFail() errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "], [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    listener.onError(task, errorCode, errorMsg);
                }
            }
        });
    }

    static void onPause(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onPause() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    listener.onPause(task);
                }
            }
        });
    }

    /**
     * The same error code and message are passed to every listener's onRetry.
     */
    static void onRetry(final DownloadTask task, final int errorCode, final String errorMsg) {
        LogUtils.i("dydownload", "NotifyUtil#onRetry() [" + task + "], errorCode = [" + errorCode + "], errorMsg = [" + errorMsg + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    listener.onRetry(task, errorCode, errorMsg);
                }
            }
        });
    }

    static void onStart(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onStart() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    // A start event reaches listeners as onConnecting.
                    listener.onConnecting(task);
                }
            }
        });
    }

    static void onStop(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onStop() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    // A stop event reaches listeners as onCancel.
                    listener.onCancel(task);
                }
            }
        });
    }

    static void onWait(final DownloadTask task) {
        LogUtils.i("dydownload", "NotifyUtil#onWait() [" + task + "]");
        if (task == null) {
            return;
        }
        dispatch(task, new Runnable() {
            @Override
            public void run() {
                for (final DownloadListener listener : task.listeners) {
                    // A wait event reaches listeners as onStart.
                    listener.onStart(task);
                }
            }
        });
    }
}
