// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** A fixed number of worker threads. */
public class ThreadPool {
    private final ExecutorService mExecutor;

    public ThreadPool(int threads) {
        mExecutor = Executors.newFixedThreadPool(threads);
    }

    public Future<?> submit(Runnable runnable) {
        return mExecutor.submit(runnable);
    }

    public void shutDown() {
        mExecutor.shutdownNow();
    }
}
