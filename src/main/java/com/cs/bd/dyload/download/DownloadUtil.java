package com.cs.bd.dyload.download;

/** Download helpers. */
public class DownloadUtil {

    /**
     * A task's id from its url and file path: the same pair always gives the same id, so a second
     * start of the same download is found as a duplicate and resumes its stored row.
     */
    public static long generateId(String url, String filePath, boolean unused) {
        return ((long) url.hashCode() << 32) | (filePath.hashCode() & 0xffffffffL);
    }
}
