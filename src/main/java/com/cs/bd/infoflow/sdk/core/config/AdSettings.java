package com.cs.bd.infoflow.sdk.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.R;

/** The info flow's settings, kept in its own preferences. */
public class AdSettings {
    static final String PREFS = "infoflow_ad_settings";
    static final String KEY_ENTRANCE_MODE = "entrance_mode";
    static final String KEY_NEWS_BASE_URL = "news_base_url";
    static final String KEY_AD_ID = "ad_id";
    static final String KEY_CHANNEL = "channel";

    private final SharedPreferences prefs;
    private final Context context;

    private AdSettings(Context context) {
        this.context = context.getApplicationContext();
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static AdSettings getInstance(Context context) {
        return new AdSettings(context);
    }

    /** How the entrance shows without the overlay permission: 1 a prompt, otherwise a toast. */
    public int getEntranceMode() {
        return prefs.getInt(KEY_ENTRANCE_MODE, 0);
    }

    /** The news server's base URL: the setting, else the default that points at this machine. */
    public String getNewsBaseUrl() {
        return prefs.getString(KEY_NEWS_BASE_URL, context.getString(R.string.cl_infoflow_news_base_url));
    }

    /** The feed's ad id for the ad SDK; 0 (the default) means the feed shows no ads. */
    public int getAdId() {
        return prefs.getInt(KEY_AD_ID, 0);
    }

    public boolean isAdEnabled() {
        return getAdId() > 0;
    }

    /** The channel that the feed's records name: the setting, else the app's buy channel default. */
    public String getChannel() {
        return prefs.getString(KEY_CHANNEL, "200");
    }
}
