/*
 * Static helpers that map DownloadTask fields to and from rows of the downloadinfo table through
 * DataBaseHelper: insert when run() first meets a task, update on each progress and state change,
 * delete on cancel, and query to restore saved byte counts. Only id, url, file path, file size,
 * downloaded bytes and status are stored, so a task rebuilt from a row has default timeouts,
 * retries and headers and no listeners. Database errors are printed and swallowed, leaving callers
 * with -1, null or an empty list.
 */
package com.cs.bd.subscribe.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;
import com.cs.bd.commerce.util.io.DatabaseException;

import java.util.ArrayList;
import java.util.List;

public class DownloadTable {

    private static final String TAG = "dydownload";

    public static void delete(DataBaseHelper database, long downloadId) {
        try {
            // The where clause is built from the numeric id, so no selection arguments are needed.
            database.delete("downloadinfo", "id=" + downloadId, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert from a DownloadTask to a ContentValues
     */
    public static ContentValues toContentValues(DownloadTask downloadTask) {
        // Returns null for a null task; insert and update check for null before calling this.
        if (downloadTask == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("id", downloadTask.getId());
        values.put("url", downloadTask.getUrl());
        values.put("filepath", downloadTask.getFilePath());
        values.put("filesize", downloadTask.fileSize);
        values.put("downloadedbytes", downloadTask.downloadedBytes);
        values.put("status", downloadTask.getStatus());
        return values;
    }

    public static long insert(DataBaseHelper database, DownloadTask downloadTask) {
        if (downloadTask == null) {
            return -1;
        }
        try {
            return database.insert("downloadinfo", toContentValues(downloadTask));
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static DownloadTask query(DataBaseHelper database, long id) {
        LogUtils.i(TAG, "DownloadInfoTable#query() called with: id = [" + id + "]");
        // The column order here matches the DownloadTask constructor's parameters: id, url,
        // filepath, filesize, downloadedbytes, status. Returns null when no row has this id.
        Cursor cursor = database.query("downloadinfo", new String[]{"id", "url", "filepath", "filesize", "downloadedbytes", "status"}, "id=" + id, null, null);
        if (cursor == null) {
            return null;
        }

        DownloadTask downloadTask = null;
        try {
            if (cursor.moveToFirst()) {
                downloadTask = new DownloadTask(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4), cursor.getInt(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return downloadTask;
    }

    public static List<DownloadTask> queryAll(DataBaseHelper database) {
        List<DownloadTask> lists = new ArrayList<DownloadTask>();
        // Returns an empty list, never null, when the cursor is null or the table is empty.
        Cursor cursor = database.query("downloadinfo", new String[]{"id", "url", "filepath", "filesize", "downloadedbytes", "status"}, null, null, null);
        if (cursor == null) {
            return lists;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    DownloadTask downloadTask = new DownloadTask(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getLong(4), cursor.getInt(5));
                    lists.add(downloadTask);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return lists;
    }


    public static void update(DataBaseHelper database, DownloadTask updateInfo) {
        if (updateInfo == null) {
            return;
        }
        try {
            // Overwrites every stored column, including id, with the task's current values.
            database.update("downloadinfo", toContentValues(updateInfo), "id=" + updateInfo.id, null);
        } catch (DatabaseException e) {
            e.printStackTrace();
        }
    }
}
