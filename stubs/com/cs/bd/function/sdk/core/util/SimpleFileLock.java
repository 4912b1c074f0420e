// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file that apps share as a lock: whoever holds the OS lock on it owns the display, and the
 * file's text names that owner's package.
 */
public class SimpleFileLock {
    private static final Map<String, SimpleFileLock> INSTANCES = new ConcurrentHashMap<>();
    private final File mFile;

    private SimpleFileLock(String path) {
        mFile = new File(path);
    }

    public static SimpleFileLock get(String path) {
        SimpleFileLock lock = INSTANCES.get(path);
        if (lock == null) {
            lock = new SimpleFileLock(path);
            INSTANCES.put(path, lock);
        }
        return lock;
    }

    public boolean isFileExists() {
        return mFile.exists();
    }

    /** The owner's package written in the file. */
    public String read() throws IOException {
        try (FileInputStream in = new FileInputStream(mFile)) {
            byte[] data = new byte[(int) mFile.length()];
            int n = in.read(data);
            return n <= 0 ? "" : new String(data, 0, n, StandardCharsets.UTF_8).trim();
        }
    }

    public String readSafe() {
        try {
            return read();
        } catch (IOException e) {
            return null;
        }
    }

    /** True when nobody holds the lock now (it could be taken, and is let go at once). */
    public boolean testLock() {
        try (RandomAccessFile raf = new RandomAccessFile(mFile, "rw"); FileChannel channel = raf.getChannel()) {
            FileLock lock = channel.tryLock();
            if (lock == null) {
                return false;
            }
            lock.release();
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
