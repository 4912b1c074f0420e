/*
 * Reports whether the user allows this app's notifications.
 */
package com.video.master.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

/**
 * 通知权限
 */
public class NotificationPermission {

    public static boolean isEnabled(Context context) {
        // False when notifications are blocked for the whole app.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
