/*
 * Provides static reporting calls for subscription events. Each call starts from newBuilder, which
 * fixes function id 1572, result 1 and the current product's id. It then sets only the fields that
 * matter for that event and passes the entry to logEntry for formatting and upload. Each method
 * uses one fixed operation code, so the method name decides the event type. Arguments are not
 * checked, and any null string appears as the text "null" in the uploaded record.
 */
package com.cs.bd.subscribe.statistic;

import android.content.Context;

import com.cs.bd.subscribe.AdEventReporter;
import com.cs.bd.subscribe.client.Product;

public class SubscribeStatistic extends LogStatistic {


    /**
     * Shared by every report method in this class. The product id is read from AdEventReporter's
     * product and stored as decimal text.
     */
    static StatisticEntry.Builder newBuilder(Context context, String operationCode) {
        Product product = AdEventReporter.getInstance(context).getProduct();
        StatisticEntry.Builder builder = new StatisticEntry.Builder(context, 1572, operationCode);
        // Sets the result to 1, the same value the builder already defaults to.
        builder.setResult(1);
        builder.setProductId(String.valueOf(product.getProductId()));
        return builder;
    }

    public static void reportBussId(Context context,String mapId,String position) {
        StatisticEntry.Builder builder = newBuilder(context, "get_buss_id");
        builder.setMapId(mapId);
        builder.setPosition(position);
        logEntry(builder.build());
    }

    public static void reportConfig(Context context, String mapId, String position, long adId) {
        StatisticEntry.Builder builder = newBuilder(context, "get_config");
        builder.setMapId(mapId);
        builder.setPosition(position);
        // The numeric ad id is stored as its decimal text, for example 42 becomes "42".
        builder.setAdId(String.valueOf(adId));
        logEntry(builder.build());
    }

    public static void reportSubOrderQuery(Context context, String mapId,
                                           String source, String position,
                                           String associatedObj, String tabCategory) {
        StatisticEntry.Builder builder = newBuilder(context, "sub_order_query");
        builder.setMapId(mapId);
        builder.setSource(source);
        builder.setPosition(position);
        builder.setAssociatedObj(associatedObj);
        builder.setTabCategory(tabCategory);
        logEntry(builder.build());
    }

    public static void reportSubPayState(Context context, String orderId, String payState, String type,
                                         String source, String tabCategory, String position, String associatedObj, String adId) {
        StatisticEntry.Builder builder = newBuilder(context, "sub_pay_state");
        // Encodes order, type and state in one field. For example, orderId "A1", type "subs" and
        // payState "3" give "A1-1-3", while any other type, null included, gives "A1-2-3".
        // "subs".equals(type) does not fail on a null type.
        String mapId = orderId + "-" + ("subs".equals(type) ? "1" : "2") + "-" + payState;
        builder.setMapId(mapId);
        builder.setSource(source);
        builder.setTabCategory(tabCategory);
        builder.setPosition(position);
        builder.setAssociatedObj(associatedObj);
        builder.setAdId(adId);
        logEntry(builder.build());
    }

    public static void reportSdkInit(Context context) {
        // Only function id, operation code, result and product id are set, so the remaining six
        // fields upload as "null".
        StatisticEntry.Builder builder = newBuilder(context, "sub_sdk_init");
        logEntry(builder.build());
    }

    public static void reportUpOrder(Context context, String mapId,
                                     String source, String tabCategory, String position) {
        StatisticEntry.Builder builder = newBuilder(context, "up_order");
        builder.setMapId(mapId);
        builder.setSource(source);
        builder.setTabCategory(tabCategory);
        builder.setPosition(position);
        logEntry(builder.build());
    }

    public static void reportVideoDownload(Context context, String mapId, String tabCategory) {
        // Only mapId and tabCategory are filled for video download events.
        StatisticEntry.Builder builder = newBuilder(context, "video_download");
        builder.setMapId(mapId);
        builder.setTabCategory(tabCategory);
        logEntry(builder.build());
    }
}
