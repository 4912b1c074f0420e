/*
 * Maps download tasks to and from rows of the downloadinfo table through DataBaseHelper.
 * toContentValues writes the six columns, and read turns a cursor back into tasks by column
 * position. The task id is the primary key, so insert, update, delete and query each find a row by
 * it. insert and update log and swallow exceptions, with insert returning -1, while delete and
 * query pass any exception on.
 */
package com.cs.bd.dyload.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/** The stored state of each plugin download: where it comes from and goes, its size, bytes so far and status. */
public class DownloadInfoTable {
    private static final String TAG = "dydownload";
    static final String TABLE = "downloadinfo";
    static final String CREATE_SQL = "create table " + TABLE + " (id INTEGER PRIMARY KEY, url text, filepath text, "
            + "filesize int, downloadedbytes int, status int)";
    /**
     * read gets its fields by position 0 to 5 in this order, so a column added here must match a
     * getter at the same index there.
     */
    private static final String[] COLUMNS = {"id", "url", "filepath", "filesize", "downloadedbytes", "status"};

    static ContentValues toContentValues(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        values.put("url", task.getUrl());
        values.put("filepath", task.getFilePath());
        values.put("filesize", task.getFileSize());
        values.put("downloadedbytes", task.getDownloadedBytes());
        values.put("status", task.getStatus());
        return values;
    }

    public static long insert(DataBaseHelper db, DownloadTask task) {
        try {
            return db.insert(TABLE, toContentValues(task));
        } catch (Exception e) {
            LogUtils.w(TAG, "DownloadInfoTable#insert " + e);
            return -1;
        }
    }

    /** Writes the task's row; a task with no row yet is not stored. */
    public static void update(DataBaseHelper db, DownloadTask task) {
        try {
            // The id goes in as a bound argument, so only that task's row is matched and written.
            db.update(TABLE, toContentValues(task), "id=?", new String[]{String.valueOf(task.getId())});
        } catch (Exception e) {
            LogUtils.w(TAG, "DownloadInfoTable#update " + e);
        }
    }

    public static void delete(DataBaseHelper db, long id) {
        db.delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    /** The stored task with that id, or null. */
    public static DownloadTask query(DataBaseHelper db, long id) {
        // As id is the primary key, at most one row comes back; an empty result gives null.
        List<DownloadTask> tasks = read(db.query(TABLE, COLUMNS, "id=?", new String[]{String.valueOf(id)}, null));
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    /** Every stored task; never null. */
    public static List<DownloadTask> queryAll(DataBaseHelper db) {
        return read(db.query(TABLE, COLUMNS, null, null, null));
    }

    /**
     * A null cursor gives an empty list. The cursor is closed in finally even if a getter throws,
     * and then the exception passes on to the caller.
     */
    private static List<DownloadTask> read(Cursor cursor) {
        List<DownloadTask> tasks = new ArrayList<>();
        if (cursor == null) {
            return tasks;
        }
        try {
            while (cursor.moveToNext()) {
                tasks.add(new DownloadTask(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getLong(3), cursor.getLong(4), cursor.getInt(5)));
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }
}
