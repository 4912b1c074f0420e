/*
 * Formats a StatisticEntry as one "||"-separated record, uploads it through StatisticBase under
 * log sequence 103, then writes a labelled debug line through LogHelper. Entries without an
 * operation code are dropped before anything is built. The record carries ten fields in a fixed
 * order, with an extra leading timestamp when the entry is flagged as a weird product.
 */
package com.cs.bd.subscribe.statistic;

import android.text.TextUtils;

import com.cs.bd.subscribe.log.LogHelper;

class LogStatistic extends StatisticBase {

    protected static void logEntry(StatisticEntry entry) {
        // A null or empty operation code ends the call here, so nothing is uploaded or logged.
        if (TextUtils.isEmpty(entry.operationCode)) {
            return;
        }
        boolean weirdProduct = entry.weirdProduct;
        StringBuffer logBuffer = new StringBuffer();
        // Weird-product records get the current time in milliseconds as an extra first field,
        // giving eleven fields instead of ten.
        if (weirdProduct) {
            logBuffer.append(System.currentTimeMillis()).append("||");
        }
        final int funId = entry.funId;
        // Field order is fixed: funId, mapId, operationCode, result, productId, source,
        // tabCategory, position, associatedObj, adId. StringBuffer writes null strings as "null",
        // so an entry with only mapId "m" set gives
        // "1572||m||get_buss_id||1||<productId>||null||null||null||null||null".
        logBuffer.append(funId).append("||").
                append(entry.mapId).append("||").
                append(entry.operationCode).append("||").
                append(entry.operationResult).append("||").
                append(entry.productId).append("||").
                append(entry.source).append("||").
                append(entry.tabCategory).append("||").
                append(entry.position).append("||").
                append(entry.associatedObj).append("||").
                append(entry.adId);

        // No extra args are passed, so StatisticBase uses its plain upload call without options.
        uploadWithOptions(entry.context, 103, funId, logBuffer);

        //debug log
        LogHelper.log("SubscribeSdkUpStatistic( ",
                "/日志序列：103",
                "/功能点ID : " + entry.funId,
                "   /isWeridProduct : " + entry.weirdProduct,
                "   /统计对象(mapId) : ", entry.mapId,
                "   /操作代码 : ", entry.operationCode,
                "   /操作结果 : " + entry.operationResult,
                "   /入口 : ", entry.productId,
                "   /Tab分类 : " + entry.source,
                "   /位置 : ", entry.tabCategory,
                "   /关联对象 : ", entry.position,
                "   /广告ID : ", entry.associatedObj,
                "   /备注 : ", entry.adId,
                " )");
    }
}
