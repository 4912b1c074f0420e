package com.video.master.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;

/** The Uri under which another app is handed a saved video: its media-store entry, else the file. */
public class MediaUriUtils {

    public interface UriCallback {
        void onStart();

        void onFailed();

        void onSuccess(Uri uri);
    }

    /** The media-store Uri of the file at path, or a file Uri when the media store has no entry. */
    public static Uri getUriForPath(Context context, String path) {
        Uri stored = queryMediaStore(context, path);
        return stored != null ? stored : Uri.fromFile(new File(path));
    }

    /** Has the media store scan the file, then hands its Uri to the callback on the main thread. */
    public static void queryUriForPath(Context context, String path, final UriCallback callback) {
        callback.onStart();
        final Handler main = new Handler(Looper.getMainLooper());
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null,
                (scannedPath, uri) -> main.post(() -> {
                    if (uri != null) {
                        callback.onSuccess(uri);
                    } else {
                        callback.onFailed();
                    }
                }));
    }

    private static Uri queryMediaStore(Context context, String path) {
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(table, cursor.getLong(0));
            }
        } catch (RuntimeException ignored) {
            // no media store entry can be read: the file Uri is used
        }
        return null;
    }
}
