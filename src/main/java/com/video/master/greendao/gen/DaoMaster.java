/*
 * Ties the five entity DAOs to one database at schema version 9. Static helpers create or drop
 * every table, and the open helpers call them when the database file is first created or its
 * version changes. A DaoMaster instance registers each DAO class so that sessions can be opened
 * over the same connection. The expected order is: open a helper, get a writable database, build a
 * DaoMaster, then call newSession.
 */
package com.video.master.greendao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers; raising it makes the next open of an older database file go
     * through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 9;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ABTestUploadFixBeanDao.createTable(db, ifNotExists);
        NewThemeItemBeanDao.createTable(db, ifNotExists);
        NotificationBeanDao.createTable(db, ifNotExists);
        SkuDetailsCacheDao.createTable(db, ifNotExists);
        VersionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ABTestUploadFixBeanDao.dropTable(db, ifExists);
        NewThemeItemBeanDao.dropTable(db, ifExists);
        NotificationBeanDao.dropTable(db, ifExists);
        SkuDetailsCacheDao.dropTable(db, ifExists);
        VersionDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false, so CREATE TABLE fails if a table already exists; on a freshly created
            // file none do.
            createAllTables(db, false);
        }
    }
    
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /** Upgrades the schema by dropping all tables and creating them again. */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Drops with IF EXISTS so the upgrade still works when a table did not exist in the
            // older schema, and every stored row in all five tables is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ABTestUploadFixBeanDao.class);
        registerDaoClass(NewThemeItemBeanDao.class);
        registerDaoClass(NotificationBeanDao.class);
        registerDaoClass(SkuDetailsCacheDao.class);
        registerDaoClass(VersionDao.class);
    }
    
    public DaoSession newSession() {
        // The Session identity scope keeps one in-memory object per key for the session's
        // lifetime, so loading the same row twice returns the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static DaoSession newDevSession(Context context, String name) {
        // Opens or creates the database file, running onCreate or onUpgrade as needed before the
        // DaoMaster is built on it.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
}
