/*
 * Runs short tasks on one shared background thread or on the main thread, through two handlers
 * made when the class loads. With one worker thread, worker tasks run one at a time in posting
 * order.
 */
package com.video.master.application;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ThreadUtils {
    private final static HandlerThread workerThread = new HandlerThread("Short-Task-Worker-Thread");
    private final static Handler workerHandler;
    private final static Handler mainHandler;

    static {
        // The thread must be started before getLooper, which the worker handler needs.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void assertMainThread() {
        // Compares loopers, while isMainThread compares threads; both test for the main thread.
        if (Looper.myLooper() != Looper.getMainLooper())
            throw new RuntimeException("Not on Main Thread-" + Thread.currentThread().getName());
    }
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static void runOnWorker(Runnable runnable) {
        post(workerHandler, runnable);
    }

    public static void runOnWorkerDelayed(Runnable runnable, long delayMs) {
        postDelayed(workerHandler, runnable, delayMs);
    }

    public static void runOnMain(Runnable runnable) {
        post(mainHandler, runnable);
    }

    public static void runOnMainDelayed(Runnable runnable, long delayMs) {
        postDelayed(mainHandler, runnable, delayMs);
    }

    private static void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    private static void postDelayed(Handler handler, Runnable runnable, long delayMs) {
        // A delay of 0 or below posts at once; for example -5 ms acts like runOnMain or
        // runOnWorker.
        if (delayMs <= 0) {
            post(handler, runnable);
        } else {
            handler.postDelayed(runnable, delayMs);
        }
    }

    public static void removeFromMain(Runnable runnable) {
        // Removes only main-handler posts still waiting; worker posts are not reached.
        remove(mainHandler, runnable);
    }

    private static void remove(Handler handler, Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
