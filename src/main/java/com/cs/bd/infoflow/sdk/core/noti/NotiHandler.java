/*
 * Turns a notification's JSON into a posted system notification. handle parses the text with
 * NotiBean and stops quietly on bad data or when there is no notification service. On Android O
 * and later it then makes sure the channel exists. It builds a click broadcast for this app alone,
 * carrying the bean's JSON again, and posts under tag CHANNEL_ID with the bean's type as the id.
 * The type also serves as the pending intent's request code.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.cs.bd.infoflow.sdk.core.util.Logger;

import org.json.JSONException;

/**
 * Shows a scheduled info-flow notification; tapping it sends the click broadcast
 * (NotiClickBroadcastReceiver's action) with the notification's JSON as "info_bean".
 */
public class NotiHandler {
    public static final String CHANNEL_ID = "info_flow";
    static final String CLICK_ACTION = "com.cs.bd.infoflow.sdk.core.noti.NotiClickBroadcastReceiver";
    private static NotiHandler sInstance;
    private final Context mContext;

    private NotiHandler(Context context) {
        // The application context keeps the process-wide singleton from holding on to an activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized NotiHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NotiHandler(context);
        }
        return sInstance;
    }

    public void handle(String notiJson) {
        NotiBean bean;
        try {
            bean = NotiBean.parse(notiJson);
        } catch (JSONException e) {
            Logger.log("NotiHandler", "handle: 无法解析通知数据 ", notiJson);
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not change its importance, so
            // running this on every call does no harm.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Info flow", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setPackage limits the broadcast to this app. The extra is the bean written out again,
        // not the raw input, so the receiver only gets the four known keys.
        Intent click = new Intent(CLICK_ACTION).setPackage(mContext.getPackageName())
                .putExtra("info_bean", bean.toString());
        // With the type as request code, notifications of one type share one PendingIntent, and
        // FLAG_UPDATE_CURRENT gives it the newest extras. FLAG_IMMUTABLE is required from Android
        // 12 on.
        PendingIntent pending = PendingIntent.getBroadcast(mContext, bean.getType(), click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
        // An icon of 0 means the app declares none. A notification without a small icon is
        // rejected, so a system icon is used in that case.
        Notification notification = builder.setSmallIcon(mContext.getApplicationInfo().icon != 0
                        ? mContext.getApplicationInfo().icon : android.R.drawable.stat_notify_more)
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getContent())
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        // A second notification of the same type has the same tag and id, so it replaces the one
        // already shown.
        nm.notify(CHANNEL_ID, bean.getType(), notification);
    }
}
