package com.video.master.utils;

import android.net.Uri;

import com.video.master.function.home.ThumbnailBean;
import com.video.master.function.videolist.bean.VideoPhotoFolderBean;

import java.io.File;
import java.util.Locale;

/** Checks on media files, and the scan of one folder for the album. */
public class FileUtil2 {
    private static final String[] VIDEO_TYPES = {".mp4", ".3gp", ".mov", ".mkv", ".webm", ".m4v", ".avi"};
    private static final String[] PHOTO_TYPES = {".jpg", ".jpeg", ".png", ".webp", ".bmp", ".gif"};
    /** ThumbnailBean types: 4 marks a video, 0 a photo. */
    private static final int TYPE_VIDEO = 4;
    private static final int TYPE_PHOTO = 0;

    public static boolean isVideoFile(File file) {
        return hasType(file, VIDEO_TYPES);
    }

    public static boolean isPhotoFile(File file) {
        return hasType(file, PHOTO_TYPES);
    }

    /** A video or a photo, by its name. */
    public static boolean isSupportedFile(File file) {
        return isVideoFile(file) || isPhotoFile(file);
    }

    /** A readable, non-empty video or photo file. */
    public static boolean isValidFile(File file) {
        return file != null && file.isFile() && file.canRead() && file.length() > 0 && isSupportedFile(file);
    }

    /** The videos and photos directly in the folder at path; an empty folder bean when there is none. */
    public static VideoPhotoFolderBean loadFolder(String path) {
        File folder = new File(path);
        VideoPhotoFolderBean bean = new VideoPhotoFolderBean(folder.getName(), path);
        File[] files = folder.listFiles();
        if (files == null) {
            return bean;
        }
        for (File file : files) {
            if (!isValidFile(file)) {
                continue;
            }
            ThumbnailBean thumbnail = new ThumbnailBean();
            thumbnail.setPath(file.getAbsolutePath());
            thumbnail.setUri(Uri.fromFile(file));
            thumbnail.setSize(file.length());
            thumbnail.setDate(file.lastModified());
            if (isVideoFile(file)) {
                thumbnail.setType(TYPE_VIDEO);
                bean.getVideos().add(thumbnail);
            } else {
                thumbnail.setType(TYPE_PHOTO);
                bean.getPhotos().add(thumbnail);
            }
        }
        return bean;
    }

    private static boolean hasType(File file, String[] types) {
        if (file == null) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.US);
        for (String type : types) {
            if (name.endsWith(type)) {
                return true;
            }
        }
        return false;
    }
}
