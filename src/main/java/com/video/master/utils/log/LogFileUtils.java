package com.video.master.utils.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** The log that a feedback mail points support at. */
public class LogFileUtils {

    /**
     * Writes the app's version and the device's model and Android version to
     * log/feedback_<category>.txt in the app's cache (beside the file logs) and gives its path;
     * "" when it cannot be written.
     */
    public static String getLogPath(Context context, String category) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, "log");
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, "feedback_" + (category == null || category.isEmpty() ? "common" : category) + ".txt");
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + " (" + info.versionCode + ")";
        } catch (Exception ignored) {
            // no version to tell
        }
        String text = "category: " + category + "\n"
                + "app: " + context.getPackageName() + " " + version + "\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "time: " + System.currentTimeMillis() + "\n";
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return "";
        }
        return file.getAbsolutePath();
    }
}
