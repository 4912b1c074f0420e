/*
 * Runs face detection for the thumbnails it is asked about, one background task per thumbnail, and
 * hands callers a LiveData that receives the detected rectangles when the task ends. getFaceRects
 * reuses the task recorded for the same ThumbnailBean instance, or records a new one and starts it
 * on the shared AsyncTask pool; recorded tasks stay in the list, so later calls get a finished
 * result at once.
 */
package com.video.master.function.videolist;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.video.master.application.WowApplication;
import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.magicvideo.tensorflow.FaceDetector;
import com.video.master.function.magicvideo.tensorflow.FaceRect;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class FaceRectCache {
    private final List<FaceRectTask> tasks = new CopyOnWriteArrayList<>();
    private static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

    @Nullable
    private LiveData<List<FaceRect>> findCached(ThumbnailBean thumbnail) {
        for (FaceRectTask task : tasks) {
            // Matches by reference, so an equal but distinct ThumbnailBean starts a new detection.
            if (task.thumbnail == thumbnail) {
                return task.result;
            }
        }
        return null;
    }

    /**
     * Being synchronized makes lookup and add one step, so two threads asking for the same
     * thumbnail cannot start two tasks.
     */
    public synchronized LiveData<List<FaceRect>> getFaceRects(ThumbnailBean thumbnail) {
        LiveData<List<FaceRect>> exists = findCached(thumbnail);
        if (exists != null) {
            return exists;
        }
        FaceRectTask task = new FaceRectTask(thumbnail);
        tasks.add(task);
        executor.execute(task);
        return task.result;
    }

    private static class FaceRectTask implements Runnable {
        private final MutableLiveData<List<FaceRect>> result;
        private final ThumbnailBean thumbnail;

        private FaceRectTask(ThumbnailBean thumbnail) {
            this.thumbnail = thumbnail;
            result = new MutableLiveData<>();
        }

        @Override
        @WorkerThread
        public void run() {
            try {
                int size = 512;
                // Glide decodes the image to fit 512 by 512 pixels, and target.get() blocks this
                // worker thread until the bitmap is ready.
                FutureTarget<Bitmap> target = Glide.with(WowApplication.getApplication()).asBitmap().load(thumbnail.getUri()).submit(size, size);
                try {
                    result.postValue(FaceDetector.detectFaces(target.get()));
                } finally {
                    Glide.with(WowApplication.getApplication()).clear(target);
                }
            } catch (Throwable e) {
                // Any failure posts an empty list, so observers always get a value; postValue is
                // needed because this runs off the main thread.
                e.printStackTrace();
                result.postValue(Collections.emptyList());
            }
        }
    }
}
