/*
 * Reads the string extras "bundle" and "extra" from an incoming intent and logs each value, or its
 * absence, under the CustomNotification tag. Returns true if either is present, and false for a
 * null intent. It takes no other action on them.
 */
package com.video.master.function.home;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.video.master.utils.log.DebugLog;

public class NotificationIntentHelper {

    static boolean handlePushIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        }

        boolean bundleCarried = false;
        // 获取intent中携带的bundle
        String bundle = intent.getStringExtra("bundle");
        if (!TextUtils.isEmpty(bundle)) {
            DebugLog.warn("CustomNotification", "intent携带的bundle数据为:" + bundle);
            bundleCarried = true;
        } else {
            DebugLog.warn("CustomNotification", "intent携带的bundle数据为null");
        }

        boolean extraCarried = false;
        // 获取推送中携带的extra字段内容
        String extra = intent.getStringExtra("extra");
        // Unlike bundle, an empty extra string still counts as present; only null does not.
        if (extra != null) {
            DebugLog.warn("CustomNotification", "推送中携带的extra数据为:" + extra);
            extraCarried = true;
        } else {
            DebugLog.warn("CustomNotification", "推送中携带的extra数据为null");
        }

        return bundleCarried || extraCarried;
    }
}
