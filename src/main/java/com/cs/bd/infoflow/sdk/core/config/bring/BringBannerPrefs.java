/*
 * Stores the bring promotion's counters, times and handled flag under one key each in a
 * preferences file of its own. Getters fall back to 0 or false, and setters overwrite the value
 * through an asynchronous apply.
 */
package com.cs.bd.infoflow.sdk.core.config.bring;

import android.content.Context;
import android.content.SharedPreferences;

/** What the user did with the bring promotion: closes, shows without a tap, when it was last shown or handled. */
public class BringBannerPrefs {
    private static final String PREFS = "infoflow_bring";
    private final SharedPreferences prefs;

    private BringBannerPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call makes a new wrapper, but all of them read the same named preferences, so a write
     * through one is seen by the others.
     */
    public static BringBannerPrefs getInstance(Context context) {
        return new BringBannerPrefs(context);
    }

    public int getCloseCount() {
        return prefs.getInt("close_count", 0);
    }

    /**
     * The count is stored as given, so to increment it a caller reads it and writes back the new
     * value.
     */
    public void setCloseCount(int count) {
        prefs.edit().putInt("close_count", count).apply();
    }

    public int getUnclickedCount() {
        return prefs.getInt("unclicked_count", 0);
    }

    public void setUnclickedCount(int count) {
        prefs.edit().putInt("unclicked_count", count).apply();
    }

    /**
     * Stays 0 until first written. BringBannerHelper.canShow takes the later of this and the
     * action time, so a promotion never shown or tapped counts as due.
     */
    public long getLastShowTime() {
        return prefs.getLong("last_show", 0);
    }

    public void setLastShowTime(long time) {
        prefs.edit().putLong("last_show", time).apply();
    }

    public long getLastActionTime() {
        return prefs.getLong("last_action", 0);
    }

    public void setLastActionTime(long time) {
        prefs.edit().putLong("last_action", time).apply();
    }

    public boolean isBannerHandled() {
        return prefs.getBoolean("banner_handled", false);
    }

    public void setBannerHandled(boolean handled) {
        prefs.edit().putBoolean("banner_handled", handled).apply();
    }
}
