/*
 * Builds and sends subscription statistics records in log sequence 59. The public report methods
 * call buildEntry with a fixed operation code and result 1. buildEntry fills a ReportEntry through
 * its builder and passes it to sendEntry. sendEntry joins entry fields with device and app values,
 * separated by "||", hands the string to upload, then writes the same string to the debug log.
 */
package com.cs.bd.subscribe.statistic.report;

import android.content.Context;
import android.text.TextUtils;

import com.cs.bd.commerce.util.AppUtils;
import com.cs.bd.commerce.util.Machine;
import com.cs.bd.subscribe.util.DeviceIdUtil;
import com.cs.bd.subscribe.log.LogHelper;
import com.cs.bd.subscribe.statistic.StatisticBase;
import com.cs.statistic.StatisticsManager;

/**
 * Sends log-sequence-59 records as raw strings rather than through uploadWithOptions.
 */
public class StatisticReporter extends StatisticBase {

    /**
     * Any type other than "subs", including null, maps to subType "4".
     */
    protected static void buildEntry(Context context, String mapId, String operationCode,
                                     int result, String productId, String tabCategory,
                                     String position, String adId, String type) {
        // The builder takes the context and operation code at construction, and sendEntry later
        // reads the context back from the built entry for its device and app lookups.
        ReportEntry.ReportEntryBuilder builder = new ReportEntry.ReportEntryBuilder(context, operationCode);
        //此处重点!代码传值为subType
        builder.setSubType("subs".equals(type) ? "3" : "4");
        builder.setMapId(mapId);
        // Both report methods in this class pass 1 as the result.
        builder.setResult(result);
        // From reportJ005 and reportP001, productId, position and adId all arrive as null.
        builder.setProductId(productId);
        builder.setTabCategory(tabCategory);
        builder.setPosition(position);
        builder.setAdId(adId);
        sendEntry(builder.build());
    }

    /**
     * A null or empty operation code drops the entry.
     */
    protected static void sendEntry(ReportEntry entry) {
        // The check runs before any Machine, AppUtils or StatisticsManager lookup, so a dropped
        // entry triggers none of them.
        if (TextUtils.isEmpty(entry.operationCode)) {
            return;
        }
        Context context = entry.context;
        StringBuffer strBuffer = new StringBuffer();
        // The field order is the record layout, including the fixed "0" and empty slots. This
        // writer ignores funId and the timestamp prefix.
        strBuffer.append(59).append("||").
                append(Machine.getAndroidId(context)).append("||").
                append(DeviceIdUtil.getId()).append("||").
                append(entry.packageName).append("||").
                append(entry.mapId).append("||").
                append(entry.operationCode).append("||").
                append(entry.operationResult).append("||").
                append(Machine.getCountry(context)).append("||").
                append(entry.productCode).append("||").
                append(AppUtils.getAppVersionCode(context)).append("||").
                append(AppUtils.getAppVersionName(context)).append("||").
                append(entry.productId).append("||").
                append(entry.source).append("||").
                append(entry.tabCategory).append("||").
                append("0").append("||").
                append(StatisticsManager.getUserId(context)).append("||").
                append(entry.position).append("||").
                append("").append("||").
                append(entry.subType).append("||").
                append(entry.userId).append("||").
                append(entry.adId);
        // upload receives the finished string, and the debug log below writes the same content.
        upload(context, strBuffer.toString());
        //debug log
        LogHelper.log("SubscribeSdkUpStatistic( ",
                strBuffer.toString(),
                " )");
    }

    /**
     * Sends one j005 record; for example, subsType "subs" gives subType "3", and "vip" gives "4".
     */
    public static void reportJ005(Context context, String mapId, String tabCategory,String subsType) {
        buildEntry(context, mapId, "j005", 1, null, tabCategory, null, null, subsType);
    }

    /**
     * One call sends two records: p001 first, then j005 with the same values.
     */
    public static void reportP001(Context context, String mapId, String tabCategory,String subsType) {
        buildEntry(context, mapId, "p001", 1, null, tabCategory, null, null, subsType);
        // Both codes are non-empty constants, so neither record is dropped by the check in
        // sendEntry.
        reportJ005(context, mapId, tabCategory,subsType);
    }

}
