/*
 * Keeps one private SharedPreferences file behind a process-wide singleton. getInstance builds it
 * on the first call, and every later call returns that same object, whatever context it passes.
 * Reads fall back to the given default when a key is absent. Each put*2 call opens its own editor
 * for a single value.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The push SDK's own preferences file. The put*2 methods write at once (apply). */
public class PreferencesManager {
    public static final String defaultTopicKey = "default_topic";
    public static final String updateCountrySubscribeKey = "update_country_subscribe";
    private static final String NAME = "firebase_sdk_prefs";
    private static PreferencesManager sInstance;
    private final SharedPreferences prefs;

    private PreferencesManager(Context context) {
        // Taking the application context keeps the singleton from holding on to whichever Activity
        // or Service first asked for it.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * synchronized so that two threads calling for the first time at once cannot each build an
     * instance.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putBoolean2(String key, boolean value) {
        // apply changes the in-memory values at once and saves to disk in the background, so a
        // read right after already sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putInt2(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString2(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putLong2(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
