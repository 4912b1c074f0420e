/*
 * Opens the SQLite database of download rows through one lazily built instance. DataBaseHelper
 * calls onCreateTables to make the downloadinfo table and reads the name and version from the
 * getters. With version 1 and no upgrades added, the schema has no migration steps.
 */
package com.cs.bd.dyload.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.cs.bd.commerce.util.io.DataBaseHelper;

import java.util.ArrayList;

/** The plugin downloads' own database: one row per download (DownloadInfoTable). */
public class DownloadDataBase extends DataBaseHelper {
    private static final String DB_NAME = "dyload_download.db";
    private static final int DB_VERSION = 1;

    private static volatile DownloadDataBase sInstance;

    private DownloadDataBase(Context context) {
        super(context, DB_NAME, DB_VERSION);
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock stops two threads from each making one.
     */
    public static DownloadDataBase getsInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadDataBase.class) {
                if (sInstance == null) {
                    sInstance = new DownloadDataBase(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onCreateTables(SQLiteDatabase db) {
        db.execSQL(DownloadInfoTable.CREATE_SQL);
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
