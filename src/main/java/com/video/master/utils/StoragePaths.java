package com.video.master.utils;

import android.content.Context;
import android.os.Environment;

import com.video.master.application.WowApplication;

import java.io.File;
import java.io.IOException;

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

    /** Scratch files of an edit; home empties it when it comes back. */
    public static String getTempDirPath() {
        return dir("temp");
    }

    /** Unpacked template resource packages, one folder per template resource name. */
    public static String templateFileDir() {
        return dir("template");
    }

    /** Downloaded template preview videos. */
    public static String templateMp4Dir() {
        return dir("template_mp4");
    }

    /**
     * A new, empty file for an exported result in the app's folder on the SD card (WonderVideo):
     * type 2 is a video (.mp4), any other type a picture (.jpg). Null when it can't be created.
     */
    public static File createOutputFile(Context context, int type) {
        File folder = new File(Environment.getExternalStorageDirectory(), "WonderVideo");
        if (!folder.exists() && !folder.mkdirs()) {
            folder = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
            if (folder == null) {
                return null;
            }
        }
        String name = "WonderVideo_" + System.currentTimeMillis() + (type == 2 ? ".mp4" : ".jpg");
        File file = new File(folder, name);
        try {
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The exported video of an edit, a new file beside the other results. */
    public static File getOutputFile() {
        return createOutputFile(WowApplication.getApplication(), 2);
    }

    /**
     * A new scratch file of an edit in the temp folder: type 2 is a video clip (.mp4), any other
     * type a picture (.jpg). Null when it can't be created.
     */
    public static File getTempFile(Context context, int type) {
        File file = new File(getTempDirPath(), "temp_" + System.nanoTime() + (type == 2 ? ".mp4" : ".jpg"));
        try {
            return file.createNewFile() || file.exists() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Where an edit writes its working files. */
    public static String getWorkDir() {
        return dir("work");
    }

    /** Magic-pen materials, one folder per category. */
    public static String getMagicDir() {
        return dir("magic");
    }

    /** Sticker materials, one folder per category. */
    public static String getStickerDir() {
        return dir("sticker");
    }

    public static String getStickerFontDir() {
        return dir("sticker_font");
    }

    public static String getMusicDir() {
        return dir("music");
    }

    public static String getJokeDir() {
        return dir("joke");
    }

    public static String getMagicVideoDir() {
        return dir("magic_video");
    }

    public static String getThemeDirPath() {
        return dir("theme");
    }

    public static String getThemeDir() {
        return getThemeDirPath();
    }

    public static String getRootPath() {
        return getRootDir();
    }

    /** The VIP page's item list and pictures. */
    public static String getVipPageFolderPath() {
        return dir("vip_page");
    }

    /** Downloaded resource packages of the server's modules. */
    public static String getResourceRootPath() {
        return dir("resource");
    }

    /** Copies of picked local music, in the app's internal cache (cleared with the cache). */
    public static File getMusicCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "music");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Copies of picked media, in the app's internal cache (cleared with the cache). */
    public static File getInternalMediaCacheFile(Context context) {
        File dir = new File(context.getCacheDir(), "media");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
