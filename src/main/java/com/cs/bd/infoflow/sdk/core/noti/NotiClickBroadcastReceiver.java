/*
 * Handles taps on the info-flow notification. createIntent packs a NotiBean as a string into a
 * broadcast intent, and onReceive parses it back and branches on the bean's type. For one type
 * value, the bean's extra is parsed as a NotiType, a notification click is reported and a shop
 * click is recorded. Every other type reports a main click and opens the main screen with the
 * bean.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.cs.bd.infoflow.sdk.core.activity.main.MainActivityLauncher;
import com.cs.bd.infoflow.sdk.core.module.shop.ShopClickStats;
import com.cs.bd.infoflow.sdk.core.noti.type.NotiType;
import com.cs.bd.infoflow.sdk.core.statistic.StatisticsReporter;
import com.cs.bd.infoflow.sdk.core.util.BaseReceiver;
import com.cs.bd.infoflow.sdk.core.util.Logger;

import org.json.JSONException;

public class NotiClickBroadcastReceiver extends BaseReceiver {

    /**
     * tag and action are handed to BaseReceiver. action is also set on every intent from
     * createIntent, so sender and receiver stay paired.
     */
    public static final String tag = NotiClickBroadcastReceiver.class.getSimpleName();

    private static final String action = "com.cs.bd.infoflow.sdk.core.noti.NotiClickBroadcastReceiver";

    public NotiClickBroadcastReceiver() {
        super(tag, action);
    }

    public static Intent createIntent(Context context, @NonNull NotiBean notiBean) {
        Intent intent = new Intent(context, NotiClickBroadcastReceiver.class);
        intent.setAction(action);
        // The bean travels as a string so NotiBean.parse can rebuild it in onReceive; the
        // "info_bean" key must match the one read there.
        intent.putExtra("info_bean", notiBean.toString());
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        Logger.log(tag, "onReceive-> 触发点击通知栏点击统计");
        // A null intent or a missing extra leaves infoJson null. A parse failure leaves notiBean
        // null, and the tap is then dropped without any report.
        String infoJson = intent != null ? intent.getStringExtra("info_bean") : null;
        NotiBean notiBean = null;
        try {
            notiBean = NotiBean.parse(infoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (notiBean != null) {
            if (notiBean.getType() == 1000033918) {
                NotiType notiType = NotiType.parse(notiBean.getExtra());
                // If the extra doesn't parse to a NotiType, nothing is reported or recorded for
                // this tap.
                if (notiType != null) {
                    try {
                        // Report failures are caught so they can't stop the click record below.
                        StatisticsReporter.reportNotiClick(context);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    ShopClickStats.recordClick(context, 0, notiType.getValue());
                }

            } else {
                // Caught for the same reason, so a failed report can't stop the main screen from
                // launching.
                try {
                    /* 上报唤醒数据 */
                    StatisticsReporter.reportMainClick(context);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // 唤醒资讯界面
                MainActivityLauncher.launch(context, notiBean);
            }
        }
    }
}
