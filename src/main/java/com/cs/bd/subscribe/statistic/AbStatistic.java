/*
 * Reports A/B-test request and retention events through the 104 statistics helper it extends.
 * buildParams fills function id 534, the operation code, result "1" and the app's package name as
 * sender. Each report method adds its own fields to those params. send then uploads with the
 * product flag set to false.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.commerce.util.statistics.Base104Statistic;

public class AbStatistic extends Base104Statistic {

    /**
     * 请求事件 ab_request
     */
    public static void reportRequest(Context context, String entranceId, int defaultType, int isRequest, String defaultTab) {
        // defaultType becomes the tab category, isRequest the associated object and defaultTab the
        // remark. String.valueOf on the String entranceId returns the same text, or "null" when it
        // is null.
        Statistic104Params params = buildParams(context, "ab_request")
                .entrance(String.valueOf(entranceId))
                .tabCategory(defaultType+"")
                .associatedObj(String.valueOf(isRequest))
                .remark(defaultTab);

        send(context, params);
    }

    /**
     * 留存事件 ab_retention
     */
    public static void reportRetention(Context context, String entranceId, int defaultTab,int retentionDay) {
        // The retention day count is carried in the position field, for example day 7 becomes "7".
        Statistic104Params params = buildParams(context.getApplicationContext(), "ab_retention")
                .entrance(String.valueOf(entranceId))
                .tabCategory(String.valueOf(defaultTab))
                .position(String.valueOf(retentionDay));

        send(context, params);
    }

    private static Statistic104Params buildParams(Context context, String operationCode) {
        return new Statistic104Params()
                .funId(534)
                .operationCode(operationCode)
                .operationResult("1")
                .sender(context.getApplicationContext().getPackageName());
    }

    private static void send(Context context, Statistic104Params params) {
        boolean commenceProduct = false;
        // Always passes false as the product flag, using the application context.
        Base104Statistic.upload(context.getApplicationContext(), commenceProduct, params);
    }
}
