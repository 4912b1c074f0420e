/*
 * Writes boolean flags into the application's private "recommend_ad" shared preferences file,
 * committing each write synchronously.
 */
package com.video.master.remote.dailyrecommend;

import android.content.Context;
import android.content.SharedPreferences;

import com.video.master.application.WowApplication;

public class RecommendAdPrefs {

    public static void putBoolean(String key, boolean value) {
        // commit() finishes the disk write before it returns, so a call on the main thread waits
        // for it; its boolean success result is not used.
        getPrefs().edit().putBoolean(key, value).commit();
    }

    private static SharedPreferences getPrefs() {
        // The file is looked up again on each call rather than cached.
        return WowApplication.getApplication().getSharedPreferences("recommend_ad", Context.MODE_PRIVATE);
    }

    /** 标记“拉取配置”失败 */
    public static void markLoadConfigFailed() {
        putBoolean("load_recommend_ad_config_success", false);
    }

    public static void setTurnOff(boolean turnOff) {
        getPrefs().edit().putBoolean("turn_off", turnOff).commit();
    }

}
