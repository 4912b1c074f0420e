/*
 * Runs a list of frame-extraction jobs on a shared two-thread pool, one FrameExtractor per job,
 * and reports combined progress, the first error or completion to one callback on the main thread.
 * start stores the callback and queues every job; each extractor's progress feeds updateProgress,
 * which averages per-job progress under the instance lock. Each success runs finishJob, which
 * loads the job's frame directory into a TimedFrameSource and counts down pendingCount so the last
 * job posts onSuccess. Failures go through fail, which lets only the first error through.
 */
package com.video.master.function.template.frame;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FrameBatchExtractor {
    /**
     * Static, so every batch shares these two threads: at most two jobs run at once and the rest
     * wait in the pool's queue.
     */
    private static final Executor executor = Executors.newFixedThreadPool(2);
    private final List<ExtractJob> jobs;
    private final AtomicInteger pendingCount;
    private ExtractCallback listener;
    private long startTime;
    private int lastProgress;
    /**
     * Set by the first failure; later errors are dropped, so onError fires at most once per batch.
     */
    private boolean finished;
    private Handler mainHandler;

    public FrameBatchExtractor(List<ExtractJob> jobs) {
        this.jobs = jobs;
        pendingCount = new AtomicInteger(jobs.size());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void notifyAllDone() {
        String message = "All job done, total cost:" + (System.currentTimeMillis() - startTime);
        mainHandler.post(() -> {
            if (listener != null) {
                listener.onSuccess(jobs);
            }
        });
    }

    /**
     * Stores the job's fraction and recomputes the batch percent as the mean of all fractions;
     * with three jobs at 1.0, 0.5 and 0, 1.5 / 3 * 100 gives 50. Nothing is posted unless the
     * integer percent changed.
     */
    private void updateProgress(ExtractJob job, float progress) {
        synchronized (this) {
            job.progress = progress;
            float finishProgress = 0;
            for (ExtractJob todo : jobs) {
                finishProgress += todo.progress;
            }
            int newProgress = (int) (finishProgress / jobs.size() * 100);
            if (newProgress == lastProgress) {
                return;
            }
            lastProgress = newProgress;
            lastProgress = Math.min(lastProgress, 100);
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onProgress(lastProgress);
                }
            });
        }
    }

    /**
     * prepareSource runs before the countdown, so each job's source is loaded before the decrement
     * that can post onSuccess.
     */
    private void finishJob(ExtractJob job) {
        job.prepareSource();
        if (pendingCount.decrementAndGet() == 0) {
            notifyAllDone();
        }
    }

    private void fail(Throwable e) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = true;
            mainHandler.post(() -> {
                if (listener != null) {
                    listener.onError(e);
                }
            });
        }
    }

    private void runJob(ExtractJob job) {
        long jobStartMs = System.currentTimeMillis();
        FrameExtractor frameExtractor = new FrameExtractor(new FrameExtractor.ExtractCallback() {
            @Override
            public void onProgress(float progress) {
                updateProgress(job, progress);
            }

            @Override
            public void onSuccess(int frameCount) {
                String msgComplete = "[Complete] video source:" + job.sourcePath + ",\n frame count:" + frameCount + ", cost time: " + (System.currentTimeMillis() - jobStartMs);

                finishJob(job);
            }

            @Override
            public void onError(Throwable e) {
                fail(e);
            }
        });
        try {
            frameExtractor.setMaxSize(job.width, job.height);
            frameExtractor.setTimeLimit(job.startMs);
            frameExtractor.extract(job.sourcePath, job.file);
        } catch (Exception e) {
            e.printStackTrace();
            fail(e);
        }
    }

    public void start(ExtractCallback cb) {
        listener = cb;
        startTime = System.currentTimeMillis();
        for (ExtractJob job : jobs) {
            executor.execute(() -> runJob(job));
        }
    }

    public interface ExtractCallback {
        @UiThread
        void onProgress(@IntRange(from = 0, to = 100) int progress);

        @UiThread
        void onError(@NonNull Throwable e);

        @UiThread
        void onSuccess(@NonNull List<ExtractJob> jobs);
    }

    public static class ExtractJob {
        public String sourcePath;
        public File file;
        public long startMs;
        public int width, height;
        float progress;
        private FrameSource source;

        public FrameSource getSource() {
            return source;
        }

        /**
         * Builds a TimedFrameSource over job.file, the output given to extract, and calls its
         * release, which scans that directory and fills the source's time-to-file map; getSource
         * is null until this runs.
         */
        public void prepareSource() {
            source = new TimedFrameSource(file);
            source.release();
        }
    }
}
