/*
 * Set the callbacks with doOnSuccess and doOnFailure before exec, because the worker thread reads
 * them only after doInBack returns. The shared main-thread Handler then delivers the value. Any
 * Throwable from doInBack, Errors included, goes to the failure callback, and an outcome with no
 * callback set is dropped.
 */
package com.cs.bd.function.sdk.core.task;

import android.os.Handler;
import android.os.Looper;

import com.cs.bd.function.sdk.core.util.Callback;

import java.util.concurrent.Executor;

/** Runs doInBack on the executor and calls back on the main thread with its result or failure. */
public abstract class BaseAsyncTask<Param, Result> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Executor mExecutor;
    private Callback<Result> mOnSuccess;
    private Callback<Throwable> mOnFailure;

    public BaseAsyncTask(Executor executor) {
        mExecutor = executor;
    }

    protected abstract Result doInBack(Param param) throws Throwable;

    /**
     * Returns this so the calls can chain; a second call replaces the earlier callback rather than
     * adding one.
     */
    public BaseAsyncTask<Param, Result> doOnSuccess(Callback<Result> callback) {
        mOnSuccess = callback;
        return this;
    }

    public BaseAsyncTask<Param, Result> doOnFailure(Callback<Throwable> callback) {
        mOnFailure = callback;
        return this;
    }

    /**
     * Each call submits a separate run, so one task can exec several times, and each run reports
     * to the callbacks set when it ends.
     */
    public void exec(final Param param) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Result result = doInBack(param);
                    post(mOnSuccess, result);
                } catch (Throwable e) {
                    post(mOnFailure, e);
                }
            }
        });
    }

    private static <T> void post(final Callback<T> callback, final T value) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onCall(value);
            }
        });
    }
}
