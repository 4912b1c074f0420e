package com.cs.bd.subscribe.download;

import android.os.StatFs;

import java.io.File;

/** The download task's id and the free space check before a download is written. */
public class FileSizeUtil {

    /** A download's id: the same url and file path always give the same id. */
    public static long getRemoteFileSize(String url, String filePath, boolean unused) {
        return ((long) url.hashCode() << 32) | (filePath.hashCode() & 0xffffffffL);
    }

    /** Bytes free on the volume that holds the file (or its nearest existing folder). */
    public static long getAvailableSpace(String filePath) {
        File dir = new File(filePath);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return 0;
        }
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBytes();
    }
}
