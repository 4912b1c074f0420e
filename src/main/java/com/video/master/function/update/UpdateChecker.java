/*
 * Fetches the app's available versions from the update server, picks the one for the device
 * language and stores it in preferences, where the static checks decide whether a prompt is due.
 * requestVersions sends the request asynchronously, and its callback passes the body to
 * parseResponse, which splits it into VersionInfo entries for checkLocalVersion to select and
 * save. shouldCheckUpdate allows a request at most once per 24 hours after a successful response.
 * canUpdate combines the stored version number with the snooze and cancel flags that the prompt
 * writes.
 */
package com.video.master.function.update;

import android.content.Context;

import com.video.master.application.AppCore;
import com.video.master.application.WowApplication;
import com.video.master.language.LanguageHelper;
import com.video.master.preference.ABTestManager;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.CountryUtils;
import com.video.master.utils.TimeUtils;
import com.video.master.utils.device.AppFlags;
import com.video.master.utils.log.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One version entry from the server; parseVersionInfo sets all eight fields, so these initial
 * values are always overwritten.
 */
class VersionInfo {
    private String versionName = null;
    private int versionNumber = 0;
    private String url = null;
    private String detail = null;
    private String updateLog = null;
    private String lang = null;
    private int channel = 0;
    /**
     * Saved as update_way; the prompt treats 1 as forced.
     */
    private int suggest = 99;

    VersionInfo() {
    }

    public int getChannel() {
        return this.channel;
    }

    public String getUrl() {
        return this.url;
    }

    public String getLang() {
        return this.lang;
    }

    public String getUpdateLog() {
        return this.updateLog;
    }

    public int getSuggest() {
        return this.suggest;
    }

    public int getVersionNumber() {
        return this.versionNumber;
    }

    public String getDetail() {
        return this.detail;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}

public class UpdateChecker {
    private Context context;
    /**
     * Separator total added up by countSeparators; it starts at 0 for each instance and is never
     * reset.
     */
    private int segmentCount = 0;
    private ABTestManager prefs;
    /**
     * Entries in server order; the order decides which matching entry checkLocalVersion takes.
     */
    private ArrayList<VersionInfo> versions;

    public UpdateChecker() {
        this.prefs = AppCore.getInstance().getPrefs();
        this.versions = new ArrayList<>();
        this.context = WowApplication.getApplication();
    }

    /**
     * Saves the selected entry and clears the later and cancel flags and the later time, so the
     * new version is prompted afresh. Entries older than the stored number are skipped, so this
     * path never lowers it. Example: with 11 stored, a French locale and entries [en 10, en 12, fr
     * 11], en 12 becomes the fallback and fr 11 is saved. With 12 stored, fr 11 is skipped and en
     * 12 is saved.
     */
    private void checkLocalVersion() {
        DebugLog.info("UpdateManager", "checkToLocalVersion begin!");
        Locale locale = WowApplication.getCurrentLocale();

        VersionInfo enVersionInfo = null;
        VersionInfo langVersionInfo = null;
        Iterator<VersionInfo> iterator = this.versions.iterator();
        // Take the first entry for the device language that is not older than the stored version;
        // otherwise fall back to the last such English entry seen before it
        while (iterator.hasNext()) {
            VersionInfo versionInfo = iterator.next();
            // Language plus lower-cased country, e.g. pt and BR give pt-br, so an entry can name a
            // language or a regional variant.
            String languageTag = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
            if ((versionInfo.getLang().equals("en")) && (this.prefs.getInt("update_version_number", 0) <= versionInfo.getVersionNumber())) {
                enVersionInfo = versionInfo;
            }
            // On an English device an en entry also passes this test and ends the loop.
            if (((versionInfo.getLang().equals(locale.getLanguage())) || (versionInfo.getLang().equals(languageTag))) && (this.prefs.getInt("update_version_number", 0) <= versionInfo.getVersionNumber())) {
                langVersionInfo = versionInfo;
                break;
            }
        }
        VersionInfo selectedVersionInfo;
        if (langVersionInfo != null) {
            selectedVersionInfo = langVersionInfo;
        } else if (enVersionInfo != null) {
            selectedVersionInfo = enVersionInfo;
        } else {
            selectedVersionInfo = null;
        }
        if (selectedVersionInfo != null) {
            this.prefs.saveStringNow("update_version_name", selectedVersionInfo.getVersionName());
            this.prefs.saveIntNow("update_version_number", selectedVersionInfo.getVersionNumber());
            this.prefs.saveStringNow("update_version_detail", selectedVersionInfo.getDetail());
            this.prefs.saveStringNow("update_version_log", selectedVersionInfo.getUpdateLog());
            this.prefs.saveIntNow("update_way", selectedVersionInfo.getSuggest());
            this.prefs.saveStringNow("update_gp_url", selectedVersionInfo.getUrl());
            this.prefs.saveIntNow("update_channel", selectedVersionInfo.getChannel());
            this.prefs.saveStringNow("update_version_lang", selectedVersionInfo.getLang());
            this.prefs.saveBooleanNow("update_version_later", false);
            this.prefs.saveBooleanNow("update_version_cancel", false);
            this.prefs.saveLongNow("update_version_later_time", 0L);
        }
    }

    /**
     * Yields base + /api/v1/product/versions?product_id=1556&version_number=<installed
     * code>&country=<c>&lang=<l>.
     */
    private String buildCheckUrl()
    {
        int versionCode = TimeUtils.getVersionCode(this.context);

        String country = CountryUtils.getCountry();
        String language =  LanguageHelper.getCurrentLanguage();
        StringBuilder urlBuilder = new StringBuilder();
        // The update server's base URL is a setting (system property update.base_url).
        urlBuilder.append(System.getProperty("update.base_url", "http://127.0.0.1"));
        urlBuilder.append("/api/v1/product/versions?product_id=");
        urlBuilder.append("1556");
        urlBuilder.append("&version_number=");
        urlBuilder.append(versionCode);
        urlBuilder.append("&country=");
        urlBuilder.append(country);
        urlBuilder.append("&lang=");
        urlBuilder.append(language);
        return urlBuilder.toString();
    }

    /**
     * Needs the package com.android.vending and at least 86,400,000 ms (24 h) since
     * last_check_time. The default of 0 lets the first check through.
     */
    public static boolean shouldCheckUpdate() {
        long lastCheckTime = AppCore.getInstance().getPrefs().getLong("last_check_time", 0L);
        return (ApkInfoUtils.isAppInstalled(WowApplication.getApplication(), "com.android.vending")) && (System.currentTimeMillis() - lastCheckTime >= 86400000L);
    }

    /**
     * Checks stop at the first false, so the snooze and cancel checks run only when a newer
     * version is stored.
     */
    public static boolean canUpdate() {
        return (AppCore.getInstance().getPrefs().isRunning()) && (isUpdateSupported()) && (hasNewerVersion()) && (isPromptDue());
    }

    private static boolean isPromptDue()
    {
        // A cancel blocks the prompt until checkLocalVersion saves a version and clears the flag.
        if (AppCore.getInstance().getPrefs().getBoolean("update_version_cancel", false) == true) {
            return false;
        }
        // A later choice holds the prompt back for 24 h; the default of 0 never blocks.
        if (System.currentTimeMillis() - AppCore.getInstance().getPrefs().getLong("update_version_later_time", 0L) < 86400000L) {
            return false;
        }
        return AppFlags.isAvailable(WowApplication.getApplication());
    }

    private static boolean isUpdateSupported() {
        return true;
    }

    private static boolean hasNewerVersion()
    {
        int versionCode = TimeUtils.getVersionCode(WowApplication.getApplication());
        // After a {} response the stored number equals the installed code, so this is false.
        return AppCore.getInstance().getPrefs().getInt("update_version_number", 0) > versionCode;
    }

    // The response holds one JSON object per version, separated by "###"
    private void parseResponse(String data) {
        // Example "A###B###C": segmentCount becomes 2, the loop parses A and B, and the tail C is
        // parsed after it. With no separator the loop is skipped and the whole body is one entry.
        DebugLog.info("UpdateManager", "Data = " + data);
        countSeparators(data, "###");
        int start = 0;
        int end = data.indexOf("###");
        for (int k = 0; k < this.segmentCount; k++) {
            DebugLog.info("UpdateManager", "firstIndexNumber=" + start);
            DebugLog.info("UpdateManager", "secondIndexNumber=" + end);
            DebugLog.info("UpdateManager", "str=" + data.substring(start, end));
            VersionInfo versionInfo = parseVersionInfo(data.substring(start, end));
            DebugLog.info("UpdateManager", "解析了一个VersionInfo");
            if (versionInfo != null) {
                this.versions.add(versionInfo);
            }
            start = end + "###".length();
            end = data.indexOf("###", start);
        }
        DebugLog.info("UpdateManager", "str=" + data.substring(start, data.length()));
        // A trailing {} resets the stored version to the installed one and clears the prompt
        // flags; entries parsed before it go unused.
        if (data.substring(start, data.length()).equals("{}")) {
            DebugLog.warn("UpdateManager", "下发了空配置,取消强制升级");
            this.prefs.saveStringNow("update_version_name", TimeUtils.getVersionName(WowApplication.getApplication()));
            this.prefs.saveIntNow("update_version_number", TimeUtils.getVersionCode(WowApplication.getApplication()));
            this.prefs.saveBooleanNow("update_version_later", false);
            this.prefs.saveBooleanNow("update_version_cancel", false);
            this.prefs.saveLongNow("update_version_later_time", 0L);
            return;
        }
        // Text that is not a JSON object, including an empty body, gives null and adds nothing.
        VersionInfo versionInfo = parseVersionInfo(data.substring(start, data.length()));
        if (versionInfo != null) {
            this.versions.add(versionInfo);
        }
        int versionCount = this.versions.size();
        if (versionCount >= 1) {
            checkLocalVersion();
        }
    }

    /**
     * Missing keys give empty strings or 0, so a missing suggest stores 0, not 99.
     */
    private VersionInfo parseVersionInfo(String version) {
        try {
            JSONObject jsonObject = new JSONObject(version);
            VersionInfo versionInfo = new VersionInfo();
            versionInfo.setVersionName(jsonObject.optString("version_name"));
            versionInfo.setChannel(jsonObject.optInt("channel"));
            versionInfo.setLang(jsonObject.optString("lang"));
            versionInfo.setSuggest(jsonObject.optInt("suggest"));
            versionInfo.setUrl(jsonObject.optString("url"));
            versionInfo.setUpdateLog(jsonObject.optString("update_log"));
            versionInfo.setDetail(jsonObject.optString("detail"));
            versionInfo.setVersionNumber(jsonObject.optInt("version_number"));
            return versionInfo;
        } catch (JSONException e) {
            DebugLog.info("UpdateManager", "解析单个版本信息时发生错误！");
        }
        return null;
    }

    // Adds the number of separators in dataStr to segmentCount
    private int countSeparators(String dataStr, String separator) {
        // Each level counts the first separator and recurses on the text after it, so "a###b###c"
        // recurses twice. parseResponse ignores the return value.
        int result = 0;
        if (dataStr.contains(separator)) {
            if (dataStr.contains(separator)) {
                this.segmentCount += 1;
                result = dataStr.indexOf(separator) + separator.length();
                dataStr = dataStr.substring(result);
                countSeparators(dataStr, separator);
            }
            result = this.segmentCount;
        }
        return result;
    }

    /**
     * The callback runs on an OkHttp worker thread, so parsing and preference writes happen off
     * the calling thread; callers see the result only through preferences.
     */
    public void requestVersions() {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(buildCheckUrl());
        new OkHttpClient().newCall(requestBuilder.build()).enqueue(new Callback() {
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    try {
                        // Written before the body is read, so any successful response, even one
                        // that cannot be parsed, starts the 24 h wait. onFailure leaves it
                        // unchanged, so a later call can retry.
                        UpdateChecker.this.prefs.saveLongNow("last_check_time", System.currentTimeMillis());
                        if (body != null) {
                            String json = body.string();
                            DebugLog.info("UpdateManager", "服务器请求结果: " + json);
                            UpdateChecker.this.parseResponse(json);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    DebugLog.info("UpdateManager", " 获取服务器资源失败！");
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }

            public void onFailure(Call call, IOException exception) {
                exception.printStackTrace();
                DebugLog.info("UpdateManager", " 获取服务器资源失败！");
            }
        });
    }
}
