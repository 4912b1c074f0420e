/*
 * Holds the parsed A/B configuration: a test id and a list of scene configs, each carrying up to
 * three price configs that pass a filter. parseAndSave builds a process-wide instance from a
 * server response or from JSON set through setRepJson. getCache returns that instance, or falls
 * back to JSON written earlier to a file under the app's files directory. parseAndSave also
 * reports statistics, saves the JSON and request parameters unless fromRep is true, and notifies
 * AdEventReporter. setRepJson must run before getCacheFromRepJson or updateFromRepJson have
 * anything to use.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.io.mp.MPSPImpl;
import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.data.SubscribeInfo;
import com.cs.bd.subscribe.statistic.AbStatistic;
import com.cs.bd.subscribe.statistic.SubscribeStatistic;
import com.cs.bd.subscribe.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTestCache {

    /**
     * Set by getCache after a successful file read and by parseAndSave. It stays null while only
     * empty caches have been produced, so getCache keeps retrying the file.
     */
    private static AbTestCache sInstance;

    /**
     * Resolved once by getCachePath and then reused. The file chosen on the first call holds for
     * the rest of the process, even if the without-SR state changes later.
     */
    static String sCachePath = null;

    /**
     * 外部设置的AB数据json
     */
    private static JSONObject sRepJson = null;
    /**
     * Stays -1 when the JSON lacks datas or infos, or when abtest_id is missing.
     */
    int abtestId = -1;
    List<SceneConfig> configs = new ArrayList<>();

    /**
     * 解析json
     */
    private AbTestCache(JSONObject json) {
        // Expects the path datas.infos.cfgs. A missing level throws JSONException, caught below,
        // which keeps whatever was parsed before the failure; an empty JSONObject gives id -1 and
        // no configs.
        try {
            // 获取 abtest id
            abtestId = json.getJSONObject("datas").getJSONObject("infos").optInt("abtest_id", -1);

            // 解析SceneConfig
            JSONArray cfgsArray = json.getJSONObject("datas").getJSONObject("infos").getJSONArray("cfgs");
            StringBuilder logBuilder = new StringBuilder();
            for (int i = 0; i < cfgsArray.length(); ++i) {
                // Each cfgs element must be an object. A SceneConfig that throws
                // NumberFormatException escapes this constructor, because only JSONException is
                // caught.
                SceneConfig config = new SceneConfig(cfgsArray.getJSONObject(i));
                configs.add(config);
                // The log text starts with a separator: scenes 3 and 5 give ", 3, 5".
                logBuilder.append(", " + config.appearScene);   // 记录支持的场景
            }

            // 本地执行log
            LogHelper.info("SAbBean 610 support Sence -> " + logBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 缓存文件路径 */
    final static String CACHE_FILE_PATH = "Subscribe" + File.separator + "AbTest610.data";
    final static String CACHE_FILE_PATH_WITHOUT_SR = "Subscribe" + File.separator + "AbTest610_without_SR.data";

    /**
     * Builds the files directory plus "Subscribe" plus the file name. The without-SR file name is
     * used when AdEventReporter reports that mode on the first call.
     */
    static String getCachePath(Context context) {
        if (sCachePath == null) {
            String filePath = CACHE_FILE_PATH;
            if (AdEventReporter.isWithoutSR(context)) {
                filePath = CACHE_FILE_PATH_WITHOUT_SR;
            }
            sCachePath = context.getFilesDir() + File.separator + filePath;
        }
        return sCachePath;
    }

    /**
     * 获取缓存，若没有缓存文件，则返回空的缓存对象
     */
    public static AbTestCache getCache(Context context) {
        if (sInstance != null) {
            return sInstance;
        }

        // Reached only when no instance is memoized. The empty cache returned for a missing or
        // unreadable file is not stored, so a later call reads the file again once it exists.
        AbTestCache cache = readFromFile(context);
        if (cache == null) {
            LogHelper.debug("can't find the SAbBean610 Cache file, try to use SubscribeAbTestRequest.startRequest() first.");
            return new AbTestCache(new JSONObject());
        }
        sInstance = cache;
        return cache;
    }

    /**
     * Builds a cache from the setRepJson value without storing it in sInstance or the file.
     * Returns null when nothing was set, and an empty cache when the datas/infos/cfgs path is
     * missing.
     */
    public static AbTestCache getCacheFromRepJson(Context context) {
        if (sRepJson == null) {
            return null;
        }
        LogHelper.info("getSAbBean610ByRepJson - >" + sRepJson.toString());

        try {
            // An empty cfgs array reports config "2" with id "0" and time -1. Otherwise config "1"
            // is reported with the id and the milliseconds since AbTestRequester.lastRequestTime,
            // unless abtest_id is 0 or absent, since optInt defaults to 0 here.
            if (sRepJson.getJSONObject("datas").getJSONObject("infos")
                    .getJSONArray("cfgs").toString().equals("[]")) {
                SubscribeStatistic.reportConfig(context, "2",
                        "0", -1L);
            } else {
                int abtestId = sRepJson.getJSONObject("datas").getJSONObject("infos").optInt("abtest_id");
                if (abtestId != 0) {
                    SubscribeStatistic.reportConfig(context, "1",
                            String.valueOf(abtestId), System.currentTimeMillis() - AbTestRequester.lastRequestTime);
                }
            }
            return new AbTestCache(sRepJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new AbTestCache(new JSONObject());
    }

    /**
     * 从文件中读取Cache
     */
    private static AbTestCache readFromFile(Context context) {
        // Null or empty file content, or content that is not valid JSON, yields null, and getCache
        // then falls back to an empty cache.
        String cacheString = FileUtil.readFileToString(getCachePath(context));
        LogHelper.info("SAbBean610.readFromFile() -> " + cacheString);
        if (cacheString != null && !cacheString.isEmpty()) {
            try {
                return new AbTestCache(new JSONObject(cacheString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 把Json存到文件
     */
    private static void saveToFile(Context context, JSONObject json) {
        LogHelper.info("SAbBean610.saveToFile() -> " + json.toString());
        // Writes the whole JSON as bytes in the platform default charset to the path from
        // getCachePath.
        FileUtil.saveByteToSDFile(json.toString().getBytes(), getCachePath(context));
    }

    /**
     * Only keeps the reference; nothing is parsed or reported until getCacheFromRepJson or
     * updateFromRepJson runs.
     */
    public static void setRepJson(JSONObject json) {
        sRepJson = json;
    }

    /**
     * 缓存Json
     */
    public static void saveCache(Context context, JSONObject json, boolean hadData) {
        // hadData is passed on as fromRep, so true skips writing the file and preferences.
        // AbStatistic reports are not sent on this path.
        parseAndSave(context, json, hadData, false);
    }

    /**
     * 解析Json并缓存，需要时存到文件
     */
    public static void parseAndSave(Context context, JSONObject json, boolean fromRep, boolean autoReport) {
        // datas is required: without it getJSONObject throws, and the catch turns the whole call
        // into a no-op. A missing infos reports a config failure and returns before sInstance, the
        // file or the listener are touched.
        try {
            // 获取 abtest id
            JSONObject defJson = json.getJSONObject("datas").optJSONObject("infos");
            int status = json.optInt("status", -1);
            String message = json.optString("message", "");
            if (defJson == null) {
                SubscribeStatistic.reportConfig(context, "2",
                        "0", -1L);
                if (autoReport) {
                    AbStatistic.reportRequest(context, "610", -1, status, message);
                }
                return;
            }

            // filter_id defaults to 0 when missing, and abtest_id defaults to -1.
            int filteredId = defJson.optInt("filter_id");
            int abtestId = defJson.optInt("abtest_id", -1);

            // cfgs is required; if it is missing, the method throws before sInstance changes.
            JSONArray jsonArray = defJson.getJSONArray("cfgs");
            // An empty array reports "2". Because abtest_id defaults to -1 here, a missing id is
            // not 0, so config "1" is reported with "-1".
            if (jsonArray.toString().equals("[]")) {
                com.cs.bd.subscribe.statistic.SubscribeStatistic.reportConfig(context, "2",
                        "0", -1L);
            } else if (abtestId != 0) {
                com.cs.bd.subscribe.statistic.SubscribeStatistic.reportConfig(context, "1",
                        String.valueOf(abtestId), System.currentTimeMillis() - AbTestRequester.lastRequestTime);
            }

            // 缓存
            sInstance = new AbTestCache(json);

            if (autoReport) {
                // 打点
                AbStatistic.reportRetention(context, "610", abtestId, filteredId);
                AbStatistic.reportRequest(context, "610", abtestId, status, message);
            }

            // When fromRep is false, the raw JSON is saved along with the request time and the
            // buyChannel&userFrom string, under keys chosen by the without-SR mode. Channel "a"
            // with user_from "b" stores "a&b". The stored test id is sInstance.abtestId, which may
            // be -1.
            if (!fromRep) {
                saveToFile(context, json);

                // 记录 ab610 的请求信息
                SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
                SharedPreferences preferences = MPSPImpl.getSharedPreferences(context, "subscribeSdkCfg", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                if (AdEventReporter.isWithoutSR(context)) {
                    edit.putLong("SAbBean610_last_req_time_without_SR", System.currentTimeMillis());
                    edit.putString("SAbBean610_data_prams_without_SR",
                            subscribeInfo.getBuyChannelInfo().getBuyChannel() + "&" + subscribeInfo.getBuyChannelInfo().getUserFrom());
                } else {
                    edit.putLong("SAbBean610_last_req_time", System.currentTimeMillis());
                    edit.putString("SAbBean610_data_prams",
                            subscribeInfo.getBuyChannelInfo().getBuyChannel() + "&" + subscribeInfo.getBuyChannelInfo().getUserFrom());
                }
                edit.putInt("ab610_test_id", sInstance.abtestId);
                edit.apply();
            }

            // Reached only after a full parse; the early return and JSONException both skip the
            // notification.
            AdEventReporter.getInstance(context).onAbConfigUpdated();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getCacheFromRepJson, this stores the external JSON as sInstance, saves it to file and
     * preferences (fromRep false), and sends the AbStatistic reports (autoReport true).
     */
    public static void updateFromRepJson(Context context) {
        if (sRepJson != null) {
            LogHelper.info("updateSAbBean610ByRepJson --> Success");
            parseAndSave(context, sRepJson, false, true);
        } else {
            LogHelper.info("updateSAbBean610ByRepJson fail --> mRepJson is null");
        }
    }


    public List<SceneConfig> getConfigs() {
        return configs;
    }

    public static class SceneConfig {

        private int appearScene;
        private List<PriceConfig> prices;

        public List<PriceConfig> getPrices() {
            return prices;
        }

        private SceneConfig(JSONObject json) {
            json.optInt("cfg_tb_id");
            json.optInt("cfg_id");
            json.optString("subscribe_switch").equals("1");

            // appear_scene, show_style, custom_style, default_button_effect and
            // close_button_position must hold integer strings. optString returns "" for a missing
            // key, and parseInt then throws NumberFormatException. An empty default_price is
            // allowed and counts as 0.
            appearScene = Integer.parseInt(json.optString("appear_scene"));
            int showStyle = Integer.parseInt(json.optString("show_style"));
            int customStyle = Integer.parseInt(json.optString("custom_style"));
            int defaultPrice = 0 ;
            if(!json.optString("default_price").isEmpty()) {
                defaultPrice = Integer.parseInt(json.optString("default_price"));
            }

            int defaultButtonEffect = Integer.parseInt(json.optString("default_button_effect"));
            int closeButtonPosition = Integer.parseInt(
                    json.optString("close_button_position"));

            // Both hijack flags are true only for the exact string "1".
            boolean hijack_return_key = json.optString("if_hijack_return_key").equals("1");

            boolean hijack_home_key = json.optString("if_hijack_home_key").equals("1");

            if(!json.optString("hijack_return_key").isEmpty()) Integer.parseInt(json.optString("hijack_return_key"));

            if(!json.optString("user_property").isEmpty()) Integer.parseInt(json.optString("user_property"));

            prices = new ArrayList<>();

            // Checks price1, price2 and price3 in order, taking only the first object of each
            // array. Missing, empty or non-object entries are skipped, so the list holds zero to
            // three prices in key order.
            for (int i = 1; i <= 3; ++i) {
                JSONArray array = json.optJSONArray("price" + i);
                if(array == null || array.length() == 0){
                    continue;
                }
                JSONObject subJson = array.optJSONObject(0);
                if (subJson == null)
                    continue;
                PriceConfig config = new PriceConfig(subJson);
                config.setIndex(i);
                // A price is kept only with a non-zero price_module and a non-empty subscribe_id.
                // For example, an empty price_module becomes 0 and drops the entry.
                if (config.getPriceModule() != 0 && config.getSubscribeId() != null && !config.getSubscribeId().isEmpty()) {
                    prices.add(config);
                }
            }

        }
    }

    public static class PriceConfig {
        private int priceModule;
        private String subscribeId;

        PriceConfig(JSONObject json) {
            json.optInt("cfg_tb_id");
            json.optInt("cfg_id");
            json.optString("price_name");
            json.optString("label");
            // An empty price_module maps to 0, which makes SceneConfig discard this price; any
            // other non-numeric text throws NumberFormatException.
            priceModule = json.optString("price_module").isEmpty() ? 0 : Integer.parseInt(json.optString("price_module"));
            // optString gives "" when subscribe_id is absent, which also makes SceneConfig discard
            // the price.
            subscribeId = json.optString("subscribe_id");

            if(!json.optString("service_type").isEmpty())  Integer.parseInt(json.optString("service_type"));

        }
        public int getPriceModule() {
            return priceModule;
        }

        public String getSubscribeId() {
            return subscribeId;
        }

        public void setIndex(int index) {
        }
    }
}
