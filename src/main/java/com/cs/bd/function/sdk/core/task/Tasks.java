/*
 * Helpers for building and sharing Task instances. from turns a fixed value or a Callable into a
 * Task that ignores its Void parameter. get returns one cached instance per Task class, created by
 * reflection on first request. CACHED_EXECUTOR_SERVICE is the executor that Task.task passes to
 * BaseAsyncTask.
 */
package com.cs.bd.function.sdk.core.task;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Tasks {

    public static final String TAG = "Tasks";
    public static final Executor CACHED_EXECUTOR_SERVICE = Executors.newCachedThreadPool();
    /**
     * Holds at most one instance per Task class for the life of the process, so any state inside a
     * cached Task is shared by all callers of get.
     */
    private static final ConcurrentHashMap<Class, Task> CACHE = new ConcurrentHashMap<>();


    public static <Result> Task<Void, Result> from(Result result) {
        return new Task<Void, Result>() {
            @Override
            public Result exec(Void aVoid) throws Exception {
                return result;
            }
        };
    }

    public static <Param, Result, T extends Task<Param, Result>> T get(Class<? extends Task<Param, Result>> taskClazz) {
        Task task = CACHE.get(taskClazz);
        if (task == null) {
            // Double-checked: the unlocked lookup serves the common hit, and the second lookup
            // inside the lock stops two threads from each creating and storing an instance.
            synchronized (CACHE) {
                task = CACHE.get(taskClazz);
                if (task == null) {
                    try {
                        // Needs a no-argument constructor that newInstance can call; any exception
                        // it throws is rethrown as IllegalStateException, and nothing is cached.
                        task = taskClazz.newInstance();
                        CACHE.put(taskClazz, task);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        // Unchecked cast: the T inferred at the call site must match the class passed in, or the
        // mismatch surfaces later as a ClassCastException.
        return (T) task;
    }

    public static <Result> Task<Void, Result> from(final Callable<Result> callable) {
        return new Task<Void, Result>() {
            @Override
            public Result exec(Void aVoid) throws Exception {
                return callable.call();
            }
        };
    }

}
