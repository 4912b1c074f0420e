/*
 * Turns statistics events into pipe-delimited records and passes them to StatisticsUploadQueue
 * with a channel and a type id. Every event record goes through sendRecord, which also keeps the
 * ids of the latest 20 events in a shared Vector that drainRecords empties; both touch it under
 * the class lock. Grouped counts are built on the RxJava computation scheduler before upload. The
 * installed package list is only collected once PolicyChecker reports user agreement.
 */
package com.video.master.statistics;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.video.master.application.WowApplication;
import com.video.master.policy.PolicyChecker;
import com.video.master.statistics.bean.InstalledAppInfo;
import com.video.master.statistics.bean.Statistics59Bean;
import com.video.master.statistics.bean.StatisticsEvent;
import com.video.master.utils.ApkInfoUtils;
import com.video.master.utils.log.DebugLog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 统计数据工具
 */
public class StatisticsTools {

    // 记录近期日志列表
    private static Vector<String> recentLogs = new Vector<>();

    /**
     * Joins nine fields with || in a fixed order, and a null field appears as the text null. For
     * example, 1238, empty, e1, 1, 5 and four empty fields give 1238||||e1||1||5||||||||.
     */
    private static String buildRecord(int typeId, String sender, String eventId, String optionResult, String value, String detail, String extra, String extraInfo, String remark){
        return typeId+"||" + sender+"||" + eventId+"||" + optionResult+"||" + value+"||" + detail+"||" + extra+"||" + extraInfo+"||" + remark;
    }

    /**
     * 取走当前已统计的所有数据
     */
    public static synchronized String drainRecords(){
        // Joins the stored event ids with a trailing comma, then clears the list. For example, a
        // and b give a,b, and an empty list gives an empty string. Holding the class lock keeps
        // sendRecord from adding an id between the read and the clear.
        StringBuilder sb = new StringBuilder();
        for (String log : recentLogs) {
            sb.append(log).append(",");
        }
        recentLogs.clear();
        return sb.toString();
    }

    /**
     * 上传统计数据
     *
     * @param event 统计数据
     */
    public static void upload(StatisticsEvent event) {
        uploadRecord(event,false);
    }

    /**
     * 上传统计数据
     *
     * @param event 统计数据
     */
    public static void uploadRecord(StatisticsEvent event, boolean memory) {
        // An empty eventId drops the event before resolve or any upload; a null eventId throws
        // NullPointerException here.
        if (event.eventId.equals("")){
            return;
        }
        // resolve runs before the fields are read, so whatever it changes on the event is what the
        // record carries.
        event.resolve();
        // Event records built here use type 1238 and option result 1, the same as uploadWithValue.
        String record = buildRecord(1238, event.sender, event.eventId, "1", event.value, event.detail, event.extra, event.extraInfo, event.remark);
        sendRecord(event.eventId,record,memory);
    }

    public static void uploadEvent(String eventId) {
        upload(new StatisticsEvent(eventId));
    }

    public static void uploadEventField(String eventId, String value) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.value = value;
        upload(event);
    }

    public static void uploadEventFields(String eventId, String value, String detail) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.value = value;
        event.detail = detail;
        upload(event);
    }

    public static void uploadEventFields4(String eventId, String value, String detail, String extra, String extraInfo) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.value = value;
        event.detail = detail;
        event.extra = extra;
        event.extraInfo = extraInfo;
        upload(event);
    }

    public static void uploadEventFields5(String eventId, String value, String detail, String extra, String extraInfo, String remark) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.value = value;
        event.detail = detail;
        event.extra = extra;
        event.extraInfo = extraInfo;
        event.remark = remark;
        upload(event);
    }

    /**
     * 上传计数值
     *
     * @param eventId 事件id
     * @param count   计数值
     */
    public static void uploadCount(String eventId, int count) {
        uploadWithValue(eventId, String.valueOf(count));
    }

    /**
     * 上传计数值
     * @param eventId 事件ID
     * @param count 计数值
     */
    public static void uploadWithValue(String eventId, String count) {
        // Builds the record directly, skipping the empty-eventId check and resolve that
        // uploadRecord applies; a null count becomes the text null through String.valueOf.
        String record = buildRecord(1238, "", eventId, "1", String.valueOf(count), "", "", "", "");
        sendRecord(eventId,record,false);
    }

    private static void sendRecord(String eventId,String record, boolean memory){
        synchronized (StatisticsTools.class) {
            recentLogs.add(eventId);
            // Caps the list at 20: the 21st id pushes the size to 21, so the oldest entry at index
            // 0 is removed.
            if (recentLogs.size() > 20){
                recentLogs.remove(0);
            }
        }
        DebugLog.info(">>> Statistics", record);
        // Event records go on channel 101 with type 1238, the same type id that opens the record
        // text.
        StatisticsUploadQueue.uploadStatistic(101, 1238, record, memory);
    }

    /**
     * 根据所有数据的特征值分组
     * @param eventId 事件Id
     * @param datas 数据
     * @param mapper 特征值映射
     * @param <T> 数据格式
     * 以 特征值*个数_特征值*个数_ .. 格式上报.
     */
    public static <T> void uploadGroupedCounts(String eventId,List<T> datas,GroupMapper<T> mapper){
        // The grouping and formatting run on computation threads, so this method returns before
        // the upload happens, and the list must not be changed until the chain has read it.
        Observable.just(datas)
        .subscribeOn(Schedulers.computation())
        .observeOn(Schedulers.computation())
        .map(data -> {
            ArrayMap<String, ArrayList<String>> result = new ArrayMap<>();
            //分类
            for(T item:data){
                // Values are collected per key, but only the size of each group is used
                // afterwards.
                String key = mapper.mapKey(item);
                if(result.get(key)==null){
                    ArrayList<String> items = new ArrayList<>();
                    items.add(mapper.mapValue(item));
                    result.put(key, items);
                }else{
                    result.get(key).add(mapper.mapValue(item));
                }
            }
            return result;
        })
        .map(data -> {
            StringBuilder sb = new StringBuilder();
            // Emits key*count_ for every group, with a trailing underscore. For example, key a
            // with two items and key b with one give a*2_b*1_ in the map's iteration order. An
            // empty list still reaches upload, with an empty string.
            for(Map.Entry<String, ArrayList<String>> entry:data.entrySet()){
                sb.append(entry.getKey()).append('*')
                    .append(entry.getValue().size())
                    .append('_');
            }
            return sb.toString();
        })
        .subscribe(event -> {
            StatisticsEvent.EventBuilder builder = new StatisticsEvent.EventBuilder(eventId);
            builder.setContent(event);
            upload(builder.build());
        });
    }

    public static void uploadEventExtra(String eventId, String extra) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.extra = extra;
        upload(event);
    }

    public static void uploadEventPair(String eventId, String value, String extra) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.value = value;
        event.extra = extra;
        upload(event);
    }

    public static void uploadEventDetail(String eventId, String detail) {
        StatisticsEvent event = new StatisticsEvent(eventId);
        event.detail = detail;
        upload(event);
    }

    /**
     * 上传安装应用列表
     * @param info 已转为字符串的应用数组
     */
    private static void uploadInstalledAppInfo(InstalledAppInfo info){
        // Skips an empty package string; otherwise sends 658||packages||moduleId|||| on channel
        // 102 with type 658.
        if (info.packages.equals("")){
            return;
        }
        String record = String.valueOf(658) + "||" + info.packages + "||" + info.moduleId + "||||";
        StatisticsUploadQueue.uploadStatistic(102, 658,
                record, false);
    }

    /**
     * 上传59统计信息
     *
     * @param bean
     */
    public static void upload59Info(Statistics59Bean bean) {
        DebugLog.debug(">>> Statistics", "StatisticsTools - upload59Info: " + bean.toPipeString());
        // These records use channel 59 with type 1238, and the bean's own pipe string is the whole
        // record.
        StatisticsUploadQueue.uploadStatistic(59,
                1238, bean.toPipeString(), false);
    }

    /**
     * 上报应用列表
     */
    public static void reportInstalledPackages(){
        if (PolicyChecker.isUserAgreed()){
            collectInstalledPackages();
        }
    }

    /**
     * 收集安装应用列表
     */
    private static void collectInstalledPackages(){

        // 安装应用列表实体
        InstalledAppInfo info = InstalledAppInfo.create();
        StringBuilder apps = new StringBuilder();

        // System package names come from getInstalledApplications(0) filtered by FLAG_SYSTEM. If
        // that lookup throws, the list stays partial or empty, and the affected packages are
        // reported with system flag 0.
        List<PackageInfo> packageInfos = ApkInfoUtils.getInstalledPackages(WowApplication.getApplication());
        ArrayList<String> systemPackages = new ArrayList<>();
        try {
            PackageManager packageManager = WowApplication.getApplication().getPackageManager();
            List<ApplicationInfo> applicationInfos = packageManager
                    .getInstalledApplications(0);
            for (ApplicationInfo applicationInfo : applicationInfos) {
                // 根据flag值判断系统应用
                if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                    systemPackages.add(applicationInfo.packageName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfos != null && packageInfos.size() > 0){
            for (PackageInfo packageInfo : packageInfos) {
                // Entries with no package object or with an empty name are skipped entirely rather
                // than written as blanks.
                if (packageInfo==null || TextUtils.isEmpty(packageInfo.packageName)){
                    continue;
                }
                // Each entry is name;system;versionName;versionCode;signed#, and a missing
                // versionName is left empty. For example, a non-system, signed app com.x at
                // version 1.2, code 12, gives com.x;0;1.2;12;1#.
                apps.append(packageInfo.packageName).append(";");
                if (packageInfo.packageName != null) {
                    // 是否系统应用
                    apps.append(systemPackages.contains(packageInfo.packageName) ? "1" : "0");
                }
                apps.append(";");
                if (packageInfo.versionName != null) {
                    apps.append(packageInfo.versionName);
                }
                apps.append(";").append(packageInfo.versionCode);
                apps.append(";");
                boolean isSingApk = ApkInfoUtils.checkApkSign(WowApplication.getApplication(),
                        packageInfo.packageName);
                apps.append(isSingApk ? "1" : "0").append("#");
            }
            // Removes the final # so that entries are only separated, not terminated.
            if (apps.length() > 0){
                apps.deleteCharAt(apps.length()-1);
            }
        }
        info.packages = apps.toString();
        info.moduleId = StatisticsConstants.MODULE_ID;
        uploadInstalledAppInfo(info);
    }

    /**
     * mapKey chooses the group an item falls into; mapValue is stored per item, but only the group
     * sizes reach the report.
     */
    public interface GroupMapper<T>{
        String mapValue(T data);
        String mapKey(T data);
    }
}
