package com.video.master.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.os.Environment;
import android.provider.MediaStore;

import com.video.master.application.WowApplication;
import com.video.master.utils.FileUtil2;

import java.util.ArrayList;
import java.util.List;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件读写工具
 */
public class FileUtils2 {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFileExist(String path) {
        return isFileExists(path);
    }

    /** The file's length in bytes; 0 when it is missing. */
    public static long getFileSize(File file) {
        return file == null ? 0 : file.length();
    }

    /** A recorded video counts as valid from 10 KB up; a missing file is not. */
    public static boolean isVideoSizeValid(File file) {
        return getFileSize(file) >= 10 * 1024;
    }

    /** The last part of the path, after the last separator. */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    /**
     * Deletes a directory with all it holds.
     */
    public static boolean deleteDir(String path) {
        return path != null && deleteRecursively(new File(path));
    }

    /**
     * Deletes the app's own folder on the SD card (WonderVideo) with all it holds.
     */
    public static void deleteAppFiles() {
        deleteDir(Environment.getExternalStorageDirectory() + File.separator + "WonderVideo");
    }

    /**
     * Copies a finished video into the app's folder on the SD card (WonderVideo), where the share
     * page and the gallery find it; returns the copy's path, or null when the copy fails.
     */
    public static String copyToShareDir(String srcPath, String name) {
        File dest = new File(Environment.getExternalStorageDirectory() + File.separator + "WonderVideo", name);
        // A result made in that folder already (StoragePaths.createOutputFile) is there: copying a
        // file onto itself would empty it.
        if (dest.getAbsolutePath().equals(new File(srcPath).getAbsolutePath())) {
            return srcPath;
        }
        File dir = dest.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return copyFile(srcPath, dest.getAbsolutePath()) ? dest.getAbsolutePath() : null;
    }

    private static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }

    /**
     * @param create true to create the folder and an empty file when missing
     */
    public static File getFile(String folder, String name, boolean create) {
        File dir = new File(folder);
        File file = new File(dir, name);
        if (create) {
            try {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(srcPath)) {
            return writeStream(in, new File(destPath));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies an asset file to destDir/destName.
     */
    public static boolean copyAssetFile(Context context, String assetName, String destDir, String destName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return writeStream(in, new File(destDir, destName));
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeStream(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return true;
    }

    /**
     * @return the file's text, or null when it cannot be read
     */
    public static String readFile(String path) {
        byte[] data = readBytes(path);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /**
     * @return the file's bytes, or null when it cannot be read
     */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = in.read(data, off, data.length - off)) != -1) {
                off += len;
            }
            if (off < data.length) {
                byte[] read = new byte[off];
                System.arraycopy(data, 0, read, 0, off);
                return read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bytes over the file at path, making its folder first.
     */
    public static boolean writeBytes(byte[] bytes, String path) {
        if (bytes == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * True when path is no folder or a folder with nothing in it.
     */
    public static boolean isFolderEmpty(String path) {
        String[] names = path == null ? null : new File(path).list();
        return names == null || names.length == 0;
    }

    public static boolean isDirectory(String path) {
        return path != null && new File(path).isDirectory();
    }

    public static boolean writeStringToFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean saveStringToFile(String folder, String fileName, String content) {
        return writeStringToFile(new File(folder, fileName).getPath(), content);
    }

    /**
     * A file path for a content or file uri, or null when the provider gives none.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The file extension that the content's MIME type stands for ("mp4", "jpg"...); "" when unknown. */
    public static String getType(Context context, Uri uri) {
        String mime = context.getContentResolver().getType(uri);
        String extension = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        if (extension == null) {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        }
        return extension == null ? "" : extension;
    }

    /** A file Uri of the file. */
    public static Uri fileToUri(File file) {
        return Uri.fromFile(file);
    }

    /**
     * The paths of the entries directly in the folder at path (only its folders when foldersOnly),
     * in a new list that the caller may change; empty when path is no readable folder.
     */
    public static List<String> listSubPaths(String path, boolean foldersOnly) {
        List<String> paths = new ArrayList<>();
        File[] children = new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                if (!foldersOnly || child.isDirectory()) {
                    paths.add(child.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** Whether the content behind uri can be opened for reading. */
    public static boolean canAccess(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The names of the entries directly in the folder at path, sorted; empty when there is none. */
    public static List<String> listFileNames(String path) {
        List<String> names = new ArrayList<>();
        String[] children = new File(path).list();
        if (children != null) {
            java.util.Collections.addAll(names, children);
            java.util.Collections.sort(names);
        }
        return names;
    }

    /** Same as getType: the extension that the content's MIME type stands for. */
    public static String getExtension(Context context, Uri uri) {
        return getType(context, uri);
    }

    /** A readable, non-empty video or photo file. */
    public static boolean isValidFile(String path) {
        return path != null && FileUtil2.isValidFile(new File(path));
    }

    /** Creates the folder at path with its parents when it is missing. */
    public static boolean prepareFolder(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Lets the system gallery find the finished file at path (a media scan adds it to the media
     * store where it lies); name is the file's name.
     */
    public static void insertMediaFile(String path, String name) {
        scanMedia(path);
    }

    public static void insertVideoFile(String path, String name) {
        insertMediaFile(path, name);
    }

    public static void saveToGallery(String path, String name) {
        insertMediaFile(path, name);
    }

    public static void publishToGallery(String path, String name) {
        insertMediaFile(path, name);
    }

    /**
     * Puts the finished file into the app's folder on the SD card (copyToShareDir) and lets the
     * gallery find it; the saved path, or null when the copy fails.
     */
    public static String saveToAlbum(String path, String name) {
        String saved = copyToShareDir(path, name);
        if (saved != null) {
            insertMediaFile(saved, name);
        }
        return saved;
    }

    /** Asks the media scanner to add the file at path to the media store. */
    public static void scanMedia(String path) {
        Context context = WowApplication.getApplication();
        if (context != null && path != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
    }

    private static final String[] MUSIC_TYPES = {".mp3", ".m4a", ".aac", ".wav", ".ogg", ".flac", ".amr"};

    /**
     * The folders under root (root included) that hold a music file directly; filter decides which
     * files and folders are looked at.
     */
    public static List<String> findMusicFolders(String root, FileFilter filter) {
        List<String> folders = new ArrayList<>();
        findMusicFolders(new File(root), filter, folders);
        return folders;
    }

    private static void findMusicFolders(File dir, FileFilter filter, List<String> folders) {
        File[] children = dir.listFiles(filter);
        if (children == null) {
            return;
        }
        boolean hasMusic = false;
        for (File child : children) {
            if (child.isDirectory()) {
                findMusicFolders(child, filter, folders);
            } else if (!hasMusic) {
                String name = child.getName().toLowerCase(java.util.Locale.US);
                for (String type : MUSIC_TYPES) {
                    if (name.endsWith(type)) {
                        hasMusic = true;
                        break;
                    }
                }
            }
        }
        if (hasMusic) {
            folders.add(dir.getAbsolutePath());
        }
    }
}
