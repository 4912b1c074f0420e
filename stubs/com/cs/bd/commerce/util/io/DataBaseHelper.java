// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.io;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * A SQLite helper: the subclass creates its tables and lists the upgrade steps; each step whose
 * version lies above the old one runs, in order.
 */
public abstract class DataBaseHelper extends SQLiteOpenHelper {

    /** One upgrade step: brings the schema from oldVersion to oldVersion + 1. */
    public abstract static class UpgradeDB {
        public final int oldVersion;

        public UpgradeDB(int oldVersion) {
            this.oldVersion = oldVersion;
        }

        public abstract void onUpgrade(SQLiteDatabase db);
    }

    public DataBaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public abstract void onCreateTables(SQLiteDatabase db);

    public abstract int getDbCurrentVersion();

    public abstract String getDbName();

    public abstract void onAddUpgrades(ArrayList<UpgradeDB> upgradeDBs);

    @Override
    public void onCreate(SQLiteDatabase db) {
        onCreateTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<UpgradeDB> upgrades = new ArrayList<>();
        onAddUpgrades(upgrades);
        for (UpgradeDB upgrade : upgrades) {
            if (upgrade.oldVersion >= oldVersion && upgrade.oldVersion < newVersion) {
                upgrade.onUpgrade(db);
            }
        }
    }

    public long insert(String table, ContentValues values) throws DatabaseException {
        try {
            return getWritableDatabase().insertOrThrow(table, null, values);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) throws DatabaseException {
        try {
            return getWritableDatabase().update(table, values, where, whereArgs);
        } catch (SQLException e) {
            throw new DatabaseException(e);
        }
    }

    public int delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }
}
