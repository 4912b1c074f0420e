/*
 * Queries the external audio table of the media store, newest added first. Each row with a file
 * path and a positive duration becomes an AudioEntry carrying its content URI and album-art URI.
 */
package com.video.master.function.videolist.scanner;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.video.master.audio.AudioEntry;

import java.util.ArrayList;
import java.util.List;

/** Reads the songs that the device's media store knows, newest first. */
public class MediaScanner {
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");

    private final Context context;

    public MediaScanner(Context context) {
        // Keeps only the application context, so the scanner holds no activity alive.
        this.context = context.getApplicationContext();
    }

    /** Every song with a file and a length; empty when the store cannot be read. */
    public List<AudioEntry> scanAudio() {
        List<AudioEntry> entries = new ArrayList<>();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // The reads below depend on these positions: 0 id, 1 path, 2 title, 3 album id, 4
        // duration; reordering the array means changing those indexes.
        String[] columns = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};
        try (Cursor cursor = context.getContentResolver().query(table, columns, null, null,
                MediaStore.Audio.Media.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return entries;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                long duration = cursor.getLong(4);
                // Rows without a path or without a positive length are skipped rather than added.
                if (path == null || duration <= 0) {
                    continue;
                }
                Uri uri = ContentUris.withAppendedId(table, cursor.getLong(0));
                // Album art is addressed by appending the album id to the album-art base URI.
                String album = ContentUris.withAppendedId(ALBUM_ART, cursor.getLong(3)).toString();
                entries.add(new AudioEntry(uri, path, cursor.getString(2), album, duration));
            }
        } catch (RuntimeException e) {
            // no permission or no media store: no songs
        }
        return entries;
    }
}
