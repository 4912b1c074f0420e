/*
 * Wraps one abstract exec(Param) so the same work can be handed to different runners. callable
 * binds a parameter, and future wraps that Callable in a FutureTask that runs when run is called.
 * runnable calls exec and drops its result. task builds a BaseAsyncTask that runs exec on the
 * cached pool from Tasks.
 */
package com.cs.bd.function.sdk.core.task;

import android.annotation.SuppressLint;

import com.cs.bd.function.sdk.core.util.LogUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

/**
 * A unit of work that can be run as a {@link Callable}, a {@link RunnableFuture},
 * a {@link Runnable} or a {@link BaseAsyncTask}.
 */
public abstract class Task<Param, Result> {
    public static final String TAG = "Task";

    public abstract Result exec(Param param) throws Exception;


    public Callable<Result> callable(Param param) {
        return new Callable<Result>() {
            @Override
            public Result call() throws Exception {
                return exec(param);
            }
        };
    }

    public RunnableFuture<Result> future(Param param) {
        return new FutureTask<>(callable(param));
    }

    public Runnable runnable(Param param) {
        return new Runnable() {

            @Override
            public void run() {
                try {
                    exec(param);
                } catch (Exception e) {
                    // Exceptions are only logged, so whoever runs this Runnable never learns that
                    // exec failed.
                    LogUtils.d(TAG, "runnable-> ", e);
                }
            }
        };
    }

    @SuppressLint("StaticFieldLeak")
    public BaseAsyncTask<Param, Result> task() {
        // Each call creates a new BaseAsyncTask, whose doInBack delegates to the enclosing Task's
        // exec.
        return new BaseAsyncTask<Param, Result>(Tasks.CACHED_EXECUTOR_SERVICE) {

            @Override
            protected Result doInBack(Param param) throws Throwable {
                return Task.this.exec(param);
            }
        };
    }

}
