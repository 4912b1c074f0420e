/*
 * start() spawns a new thread on each call, which runs trim once. trim deletes files
 * oldest-modified first until the folder total is within the limit.
 */
package com.video.master.image.cache;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Keeps the app's image cache folder (cache/image) under MAX_BYTES: start() removes its oldest
 * files, on a background thread, until the rest fits.
 */
public class ImageCacheManager {

    /**
     * 100 MiB, i.e. 104,857,600 bytes.
     */
    static final long MAX_BYTES = 100L * 1024 * 1024;

    private final File cacheDir;

    public ImageCacheManager(Context context) {
        cacheDir = new File(context.getApplicationContext().getCacheDir(), "image");
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                trim(cacheDir, MAX_BYTES);
            }
        }, "ImageCacheManager").start();
    }

    static void trim(File dir, long maxBytes) {
        // null when the folder is missing or unreadable; then there is nothing to trim.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // E.g. files of 60, 50 and 30 MiB, oldest first, total 140 MiB: deleting the 60 MiB one
        // leaves 80 MiB and the loop stops.
        for (int i = 0; i < files.length && total > maxBytes; i++) {
            // The size is read before deleting, and the total drops only when the delete succeeds.
            long size = files[i].length();
            if (files[i].isFile() && files[i].delete()) {
                total -= size;
            }
        }
    }
}
