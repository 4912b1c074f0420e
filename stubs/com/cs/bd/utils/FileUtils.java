// Stand-in for the maker's utility library (com.cs.bd.utils), which is not served by any registry.
package com.cs.bd.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /** Creates the file and its folders; with replace, an existing file is made anew. */
    public static File createFile(String path, boolean replace) {
        File file = new File(path);
        try {
            if (file.exists()) {
                if (!replace) {
                    return file;
                }
                file.delete();
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public static String readFileToString(String path) {
        return com.cs.bd.commerce.util.io.FileUtil.readFileToString(path);
    }

    public static boolean saveStringToSDFile(String text, String path) {
        if (text == null || createFile(path, true) == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
