/*
 * Declares the SQLite database download.db at version 1, with one downloadinfo table holding a row
 * per download task, and hands out one shared instance that DownloadManager uses.
 */
package com.cs.bd.subscribe.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

public class DownloadDatabase extends DataBaseHelper {

    private static final String DB_NAME = "download.db";
    private static final int DB_VERSION = 1;// 数据库版本号

    private static DownloadDatabase instance;


    private DownloadDatabase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    public static DownloadDatabase getInstance(Context context) {
        // Only the first caller's context is used to build the instance; later calls ignore their
        // argument.
        if (instance == null) {// 双重锁定，只有在第一次实例化的时候使用同步机制
            synchronized (DownloadDatabase.class) {
                if (instance == null) {
                    instance = new DownloadDatabase(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        // DownloadTable fills id from DownloadTask.getId() rather than letting SQLite assign it,
        // and reads these six columns back by position, so the names here must stay in step with
        // it.
        String sql = "create table downloadinfo (" +
                "id INTEGER PRIMARY KEY , "
                + "url text, "
                + "filepath text, "
                + "filesize int, "
                + "downloadedbytes int, "
                + "status numberic)";
        db.execSQL(sql);
    }

    @Override
    public int getDbCurrentVersion() {
        return DB_VERSION;
    }

    @Override
    public String getDbName() {
        return DB_NAME;
    }

    @Override
    public void onAddUpgrades(ArrayList<UpgradeDB> upgradeDBs) {

    }

}
