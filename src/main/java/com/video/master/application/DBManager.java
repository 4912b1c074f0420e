/*
 * Opens the app's greenDAO database once, through double-checked locking on a volatile field, and
 * exposes its single DaoSession. initSingleton must run before getInstance, which otherwise
 * returns null.
 */
package com.video.master.application;

import android.content.Context;

import com.video.master.greendao.gen.DaoMaster;
import com.video.master.greendao.gen.DaoSession;

/**
 * Holds the app's one greenDAO session. initSingleton opens the database once; later calls keep
 * the first instance.
 */
public class DBManager {
    private static final String DB_NAME = "video_master.db";
    private static volatile DBManager instance;

    private final DaoSession daoSession;

    private DBManager(Context context) {
        // Only the application context is passed on; contexts given to later initSingleton calls
        // are ignored.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME);
        // getWritableDb opens or creates the database file on the thread that calls initSingleton.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static void initSingleton(Context context) {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager(context);
                }
            }
        }
    }

    public static DBManager getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
