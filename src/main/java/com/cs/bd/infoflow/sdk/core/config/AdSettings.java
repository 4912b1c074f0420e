package com.cs.bd.infoflow.sdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;

/** The info flow's settings, kept in its own preferences. */
public class AdSettings {
    static final String PREFS = "infoflow_ad_settings";
    static final String KEY_ENTRANCE_MODE = "entrance_mode";

    private final SharedPreferences prefs;

    private AdSettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AdSettings getInstance(Context context) {
        return new AdSettings(context);
    }

    /** How the entrance shows without the overlay permission: 1 a prompt, otherwise a toast. */
    public int getEntranceMode() {
        return prefs.getInt(KEY_ENTRANCE_MODE, 0);
    }
}
