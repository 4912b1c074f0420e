/*
 * Parses, keeps and saves a server response that holds one configuration entry per subscribe
 * scene. handleResponse is the entry point. It reads datas.infos.cfgs and reports an init
 * statistic. It replaces the static sInstance with a manager parsed from the same JSON, then
 * writes the whole JSON to a file under the app's files directory. Only for responses that did not
 * come from that file does it also stamp the request time and the buy-channel parameters into
 * shared preferences. The constructor turns each array element into a Cfg and collects the
 * distinct ad module ids.
 */
package com.cs.bd.subscribe.abtest;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.io.FileUtil;
import com.cs.bd.commerce.util.io.mp.MPSPImpl;
import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.cache.SubscribeCacheManager;
import com.cs.bd.subscribe.core.SubscribeInfo;
import com.cs.bd.subscribe.statistic.SubscribeStatistic;
import com.cs.bd.subscribe.log.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbTest634Manager {
    /**
     * Holds one Cfg per element of the cfgs array, in array order, including entries that share an
     * ad module id.
     */
    List<Cfg> cfgList = new ArrayList<>();
    /**
     * Relative path; getFilePath joins it to the app's files directory.
     */
    static final String cachePath = "Subscribe" + File.separator + "AbTest634.data";
    /**
     * Filled on the first getFilePath call; after that the Context passed in is no longer
     * consulted.
     */
    static String cachedFilePath = null;
    /**
     * Overwritten by every successful handleResponse call.
     */
    static AbTest634Manager sInstance = null;

    /**
     * If datas, infos or cfgs is missing, the JSONException is caught and printed, and the lists
     * keep whatever entries were parsed before the failure.
     */
    private AbTest634Manager(JSONObject jsonObject) {
        try {
            JSONObject infos = jsonObject.getJSONObject("datas").getJSONObject("infos");
            // The value is read but not stored.
            infos.optInt("abtest_id");
            JSONArray cfgs = jsonObject.getJSONObject("datas").getJSONObject("infos").getJSONArray("cfgs");

            StringBuilder sBuilder = new StringBuilder();
            for (int i = 0; i < cfgs.length(); i++) {
                Cfg cfg = new Cfg(cfgs.getJSONObject(i));
                cfgList.add(cfg);
                // Each id is kept once: entries with ad_module_id 5, 5 and 7 leave {5, 7} here
                // while cfgList holds all three.
                if (!adModuleIds.contains(cfg.getAdModuleId())) {
                    adModuleIds.add(cfg.getAdModuleId());
                }
                // Every scene is prefixed with ", ", so scenes "1" and "3" log as ", 1, 3".
                sBuilder.append(", " + cfg.subscribeScene);
            }
            LogHelper.info("SAbBean 634 support Sence -> " + sBuilder.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static String getFilePath(Context context) {
        if (cachedFilePath == null) {
            cachedFilePath = context.getFilesDir() + File.separator + cachePath;
        }
        LogHelper.debug("SAbBean634.保存数据的文件路径 -> " + cachedFilePath);
        return cachedFilePath;
    }
    /**
     * Writes the JSON text in the platform default charset, replacing the file at getFilePath.
     */
    private static void saveToFile(Context context, JSONObject jsonObject) {
        LogHelper.info("SAbBean634.saveToFile() -> " + jsonObject.toString());

        FileUtil.saveByteToSDFile(jsonObject.toString().getBytes(), getFilePath(context));
    }

    /**
     * Field initializers run before the constructor body whatever their position in the source, so
     * this set already exists when the constructor adds to it.
     */
    private Set<Integer> adModuleIds = new HashSet<>();

    /**
     * If datas.infos.cfgs cannot be read, the exception is caught at once and nothing is reported,
     * replaced or saved.
     */
    public static void handleResponse(Context context, JSONObject jsonObject, boolean fromCache) {
        try {
            JSONArray cfgJson = jsonObject.getJSONObject("datas").getJSONObject("infos").getJSONArray("cfgs");
            // Compares the serialized array, so only an array with no elements takes the "2", "0"
            // branch.
            if (cfgJson.toString().equals("[]")) {
                SubscribeStatistic.report634InitResult(context, "2", "0");
            } else {
                // A non-empty array reports "1" with abtest_id (0 when absent) and clears the
                // subscription cache before the new instance is built.
                SubscribeStatistic.report634InitResult(context, "1",
                        String.valueOf(jsonObject.getJSONObject("datas").getJSONObject("infos").optInt("abtest_id")));
                // 清空订阅缓存
                SubscribeCacheManager.getInstance(context).clearCache();
            }

            // The constructor parses the same JSON again and handles its own JSONException, so a
            // bad element does not stop the save below.
            sInstance = new AbTest634Manager(jsonObject);

            // 缓存在本地文件
            saveToFile(context, jsonObject);
            // When fromCache is true the data was read back, so the timestamp and channel
            // parameters are left unchanged.
            if (!fromCache) {
                // 更新请求记录时间
                SubscribeInfo subscribeInfo = AdEventReporter.getInstance(context).getSubscribeInfo();
                SharedPreferences sp = MPSPImpl.getSharedPreferences(context,
                        "subscribeSdkCfg", Context.MODE_PRIVATE);
                // The parameters are stored as "buyChannel&userFrom"; channel "abc" with userFrom
                // "x" stores "abc&x".
                sp.edit().putLong("SAbBean634_last_request_time", System.currentTimeMillis())
                        .putString("SAbBean634_data_prams", subscribeInfo.getBuyChannel().getBuyChannel()
                                + "&" + subscribeInfo.getBuyChannel().getUserFrom()).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Built only through its private constructor, so instances come only from the outer class's
     * parsing.
     */
    public static class Cfg {

        /**
         * cfg_tb_id
         * cfg_id
         * interface1
         * interface2
         * subscribe_scene
         * ad_module_id
         * subscribe_times_online
         * ad_times_online
         * eject_split_time
         * interface_priority
         */

        private int cfgTbId;
        private int cfgId;
        private String interface1;
        private String interface2;
        private String subscribeScene;
        private int adModuleId;
        private int subscribeTimesOnline;
        private int adTimesOnline;
        private int ejectSplitTime;
        private String interfacePriority;

        @Override
        public String toString() {
            return "AbBean634Cfg{" +
                    "cfgTbId=" + cfgTbId +
                    ", cfgId=" + cfgId +
                    ", interface1='" + interface1 + '\'' +
                    ", interface2='" + interface2 + '\'' +
                    ", subscribeScene='" + subscribeScene + '\'' +
                    ", adModuleId=" + adModuleId +
                    ", subscribeTimesOnline=" + subscribeTimesOnline +
                    ", adTimesOnline=" + adTimesOnline +
                    ", ejectSplitTime=" + ejectSplitTime +
                    ", interfacePriority='" + interfacePriority + '\'' +
                    '}';
        }

        /**
         * Missing keys get defaults: ints 0, interface strings "", scene "0", priority "1".
         */
        private Cfg(JSONObject cfg) {
            cfgTbId = cfg.optInt("cfg_tb_id");
            cfgId = cfg.optInt("cfg_id");
            interface1 = cfg.optString("interface1", "");
            interface2 = cfg.optString("interface2", "");
            subscribeScene = cfg.optString("subscribe_scene", "0");
            // Read as a string and then parsed. A JSON number such as 12 comes back from optString
            // as "12". A non-numeric value throws NumberFormatException, which the outer
            // constructor does not catch, since it only catches JSONException.
            adModuleId = Integer.parseInt(cfg.optString("ad_module_id", "0"));
            subscribeTimesOnline = cfg.optInt("subscribe_times_online");
            adTimesOnline = cfg.optInt("ad_times_online");
            ejectSplitTime = cfg.optInt("eject_split_time");
            interfacePriority = cfg.optString("interface_priority", "1");
        }

        public int getAdModuleId() {
            return adModuleId;
        }
    }
}
