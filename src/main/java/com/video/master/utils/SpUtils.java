/*
 * Reads and writes simple values in one private preferences file of the application, which is
 * looked up again on each call. Writes go through apply, so they return at once.
 */
package com.video.master.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.application.WowApplication;

/**
 * 应用的通用键值存储: the app's default store (PreferenceStore.getDefault, which AppCore's prefs
 * write), so a switch that an A/B config saves there (the rate guide's) reads back here.
 */
public class SpUtils {
    /**
     * Any other code that opens this file name shares these values.
     */
    private static final String NAME = "default_cfg";

    private static SharedPreferences prefs() {
        // Needs the application instance to exist. getSharedPreferences returns the same cached
        // object for a name, so the lookup on each call is cheap.
        return WowApplication.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but a get right after already sees the new value
        // in memory.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        // defValue comes back when the key is missing. A key stored under another type throws
        // ClassCastException.
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, String value) {
        // Stores a string, the same as putString.
        putString(key, value);
    }
}
