/*
 * Turns frame files from a FrameSource into GL textures while decoding upcoming frames on a shared
 * background pool. preload asks the source for the next four files and starts one task per file
 * that has no task yet. loadTexture then takes that file's task, waits for its bitmap or decodes
 * on the spot, and creates the texture. The bitmap then goes to a size-checked pool that later
 * decodes reuse. A missing or undecodable frame yields -1.
 */
package com.video.master.function.template.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.video.master.gpuimage.util.BitmapTextureUtils;
import com.video.master.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FrameTextureCache {
    /**
     * Shared by every cache instance; with an unbounded queue, extra tasks wait in line instead of
     * growing the pool beyond its four core threads.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 20, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    static {
        // Lets idle core threads end after the 10-second keep-alive too.
        executor.allowCoreThreadTimeOut(true);
    }

    private final FrameSource source;
    /**
     * Passed to collectFiles on each preload, then walked to start tasks.
     */
    private final List<File> pendingFiles;
    private final Map<File, PreloadTask> loadingTasks;
    private final BitmapPool bitmapPool;

    public FrameTextureCache(FrameSource source) {
        this.source = source;
        pendingFiles = new ArrayList<>();
        loadingTasks = new HashMap<>();
        bitmapPool = new BitmapPool(source.getWidth(), source.getHeight());
    }

    private Bitmap decodeBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Reuses a pooled bitmap's memory when one is free; null means a fresh allocation.
        options.inBitmap = bitmapPool.acquire();
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // If decoding into the reused bitmap gives null, the file is decoded again without
        // options, and that result can still be null.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    public int getTextureAt(long timestamp, boolean needPreload) {
        File file = source.getFileAt(timestamp, true);
        if (file == null) {
            return -1;
        }
        return loadTexture(file, timestamp, needPreload);
    }

    public int loadTexture(@NonNull File file, long timestamp, boolean needPreload) {
        if (needPreload) {
            // Starts upcoming decodes first so they run while this frame is handled.
            preload(timestamp, true);
        }
        if (source instanceof ImageFrameSource) {
            // An ImageFrameSource ignores the requested file: frame 0 is decoded and a new texture
            // created on each call, and that bitmap is not pooled.
            File imageFile = Objects.requireNonNull(source.getFileByIndex(0, true));
            Bitmap bitmap = decodeBitmap(imageFile);
            return BitmapTextureUtils.createTexture(bitmap, -1, false);
        }
        // Removing the task means a later preload of this file starts a fresh decode.
        PreloadTask preloadTask = loadingTasks.remove(file);
        Bitmap bitmap;
        if (preloadTask == null) {
            log("FrameTexture_Consumer", "no loading task, create bitmap now:" + file.getName());
            bitmap = decodeBitmap(file);
        } else {
            // Blocks for up to two seconds on the background decode.
            bitmap = preloadTask.awaitBitmap();
            log("FrameTexture_Consumer", "get bitmap from loaded task" + file.getName());
        }
        if (bitmap == null) {
            return -1;
        }
        int textureId = BitmapTextureUtils.createTexture(bitmap, -1, false);
        // The bitmap goes back to the pool so a later decode can reuse its memory.
        bitmapPool.recycle(bitmap);
        return textureId;
    }

    public void preload(long timestamp, boolean isLoop) {
        source.collectFiles(timestamp, 4, isLoop, pendingFiles);
        for (File file : pendingFiles) {
            if (loadingTasks.containsKey(file)) {
                continue;
            }
            PreloadTask task = new PreloadTask(file, bitmapPool);
            loadingTasks.put(file, task);
            executor.execute(task);
        }
    }

    private static void log(String tag, String msg) {
    }

    private static class PreloadTask implements Runnable {
        private final Object lock = new Object();
        private final File file;
        private final BitmapPool pool;
        private Bitmap result;

        @NonNull
        public Bitmap awaitBitmap() {
            if (result != null) {
                return result;
            }
            synchronized (lock) {
                if (result != null) {
                    return result;
                }
                // run holds this lock while decoding, so a caller arriving mid-decode blocks on
                // entry and then sees result set; otherwise the wait lasts until notifyAll or two
                // seconds.
                long startTime = System.currentTimeMillis();
                try {
                    lock.wait(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                log("FrameTexture_Producer", "wait for create cost:" + (System.currentTimeMillis() - startTime));
                if (result != null) {
                    return result;
                }
                // Timed out without a result, so the file is decoded directly on the calling
                // thread.
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        }

        @Override
        public void run() {
            synchronized (lock) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                options.inBitmap = pool.acquire();
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                }
                if (bitmap == null) {
                    // Both decodes failed, so the empty bitmap is used and result is still set.
                    bitmap = BitmapUtils.getEmptyBitmap();
                }
                log("FrameTexture_Producer", "preload finish:" + file.getName());
                result = bitmap;
                lock.notifyAll();
            }
        }

        private PreloadTask(File file, BitmapPool pool) {
            this.file = file;
            this.pool = pool;
        }
    }

    /**
     * Spare frame bitmaps shared between executor threads and the caller, hence the synchronized
     * methods.
     */
    private static class BitmapPool {
        private final List<Bitmap> pool = new ArrayList<>();
        private final int width;
        private final int height;

        @Nullable
        public synchronized Bitmap acquire() {
            if (pool.isEmpty()) {
                return null;
            }
            // Takes the oldest entry; a recycled one is dropped and null is returned, so the
            // decode allocates.
            Bitmap bitmap = pool.remove(0);
            if (bitmap.isRecycled()) {
                return null;
            }
            return bitmap;
        }

        public synchronized void recycle(Bitmap bitmap) {
            // Keeps at most 12 bitmaps, skipping recycled ones and any smaller than the source
            // frame, so every pooled bitmap can hold a full frame.
            if (pool.size() >= 12) {
                return;
            }
            if (bitmap.isRecycled()) {
                return;
            }
            if (bitmap.getWidth() < width || bitmap.getHeight() < height) {
                return;
            }
            pool.add(bitmap);
        }

        private BitmapPool(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
