/*
 * Extracts each entry of a zip archive under a destination folder and creates folders as they are
 * needed. It stops at the first entry whose resolved path falls outside that folder, or at any
 * read or write error, and then returns false.
 */
package com.video.master.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压zip
 */
public class ZipUtils {

    /**
     * @return false when the archive cannot be read or a file cannot be written
     */
    public static boolean unzip(File zipFile, String destDir) {
        File dest = new File(destDir);
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry entry;
            // One buffer is reused for every entry.
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                String destPath = dest.getCanonicalPath();
                String outPath = out.getCanonicalPath();
                // Canonical paths resolve "..". For dest /data/a, the entry "../b/c" gives
                // /data/b/c and fails. The separator is appended so that /data/ab does not pass as
                // lying inside /data/a.
                if (!outPath.equals(destPath) && !outPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Entries may arrive without their own folder entries, so the parent is created
                // here.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // At the end of the current entry, read returns -1, and the loop moves on to
                    // the next entry.
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Files that were already extracted stay on disk.
            return false;
        }
    }
}
