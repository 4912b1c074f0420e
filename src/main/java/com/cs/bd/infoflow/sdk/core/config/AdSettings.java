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

    public void setEntranceMode(int mode) {
        prefs.edit().putInt(KEY_ENTRANCE_MODE, mode).apply();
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

    /*
     * The feed's promotions (a "bring" banner or dialog for another product, and the shop entry)
     * are configured by the maker's server, which is not had: each stays off until its setting is
     * written.
     */

    /** 0 shows the bring dialog on entering the feed; -1 (the default) means not configured. */
    public int getBringStatus() {
        return prefs.getInt("bring_status", -1);
    }

    /** 1 shows the bring banner on top of a page. */
    public int getBringMode() {
        return prefs.getInt("bring_mode", 0);
    }

    /** 3 inserts the bring row into the For-you list. */
    public int getBringType() {
        return prefs.getInt("bring_type", 0);
    }

    public String getBringKey() {
        return prefs.getString("bring_key", "");
    }

    public String getBringId() {
        return prefs.getString("bring_id", "");
    }

    public String getBringSenderName() {
        return prefs.getString("bring_sender", "");
    }

    /** The promotion's picture URL, or null. */
    public String getBringMaterial() {
        return prefs.getString("bring_material", null);
    }

    /** Where a tap on the promotion goes, or null. */
    public String getBringUrl() {
        return prefs.getString("bring_url", null);
    }

    /** The shop entry's link for a gender (0 male, 1 female), or "". */
    public String getShopUrl(int gender) {
        return prefs.getString("shop_url_" + gender, "");
    }

    /** A page's promotion picture, or "". */
    public String getPageMaterial(int page) {
        return prefs.getString("page_material_" + page, "");
    }

    /** The content-delivery type that detail records name. */
    public String getCdType() {
        return prefs.getString("cd_type", "");
    }

    /** The scene that feed records name. */
    public String getScene() {
        return prefs.getString("scene", "");
    }

    /** The sender name that detail records carry. */
    public String getSender() {
        return prefs.getString("sender", "");
    }
}
