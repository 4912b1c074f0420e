package com.video.master.utils;

import android.content.Context;

import com.video.master.application.WowApplication;

import java.io.File;

/**
 * 应用的存储目录：都在应用的外部文件目录下（没有外部存储时为内部文件目录），目录路径以分隔符结尾
 */
public class StoragePaths {

    private static String dir(String name) {
        Context context = WowApplication.getApplication();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = name.isEmpty() ? base : new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getRootDir() {
        return dir("");
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getAudioDirPath() {
        return dir("audio");
    }

    /**
     * 从视频中提取的音频所在目录
     */
    public static File getExtractDir(Context context) {
        return new File(dir("extract"));
    }

    /**
     * 艺术滤镜资源包的下载目录
     */
    public static String getArtFilterFolderPath() {
        return dir("artfilter");
    }

    /**
     * The one saved push message that waits for its alarm (a file, not a directory)
     */
    public static String notificationFilePath() {
        return getRootDir() + "notification.dat";
    }
}
