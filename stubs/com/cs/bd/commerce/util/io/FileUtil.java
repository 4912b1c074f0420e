// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

    /** Makes the file and its folders; without append an existing file is emptied. */
    public static File createNewFile(String path, boolean append) {
        File file = new File(path);
        try {
            if (file.exists() && !append) {
                file.delete();
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean saveByteToSDFile(byte[] data, String path) {
        if (data == null || createNewFile(path, false) == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileToString(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
