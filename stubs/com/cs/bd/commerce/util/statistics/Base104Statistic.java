// Stand-in for the maker's commerce utility library (com.cs.bd.commerce.util), which is not served by any registry.
package com.cs.bd.commerce.util.statistics;

import android.content.Context;

import com.cs.statistic.StatisticsManager;

/** Protocol-104 records: the fields joined with "||", handed to the statistics SDK. */
public class Base104Statistic {
    public static final int LOG_ID = 104;

    public static class Statistic104Params {
        int funId;
        String sender = "";
        String operationCode = "";
        String operationResult = "";
        String entrance = "";
        String tabCategory = "";
        String position = "";
        String associatedObj = "";
        String remark = "";

        public Statistic104Params funId(int value) {
            funId = value;
            return this;
        }

        public Statistic104Params sender(String value) {
            sender = value;
            return this;
        }

        public Statistic104Params operationCode(String value) {
            operationCode = value;
            return this;
        }

        public Statistic104Params operationResult(String value) {
            operationResult = value;
            return this;
        }

        public Statistic104Params entrance(String value) {
            entrance = value;
            return this;
        }

        public Statistic104Params tabCategory(String value) {
            tabCategory = value;
            return this;
        }

        public Statistic104Params position(String value) {
            position = value;
            return this;
        }

        public Statistic104Params associatedObj(String value) {
            associatedObj = value;
            return this;
        }

        public Statistic104Params remark(String value) {
            remark = value;
            return this;
        }
    }

    /** commerceProduct marks records of the commerce SDK itself rather than of the app. */
    public static void upload(Context context, boolean commerceProduct, Statistic104Params p) {
        String data = p.funId + "||" + nz(p.sender) + "||" + nz(p.operationCode) + "||" + nz(p.operationResult)
                + "||" + nz(p.entrance) + "||" + nz(p.tabCategory) + "||" + nz(p.position)
                + "||" + nz(p.associatedObj) + "||" + nz(p.remark);
        StatisticsManager.getInstance(context).upLoadStaticData(LOG_ID, p.funId, data);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
