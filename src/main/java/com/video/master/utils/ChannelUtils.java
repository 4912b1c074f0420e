/*
 * Reads the app's channel from application meta-data and returns it as text. Missing meta-data, a
 * missing key or a failed lookup all give DEFAULT_CHANNEL.
 */
package com.video.master.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：读取manifest中application的meta-data "channel"，没有时为默认渠道
 */
public class ChannelUtils {

    public static final String DEFAULT_CHANNEL = "200";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                // This uses get rather than getString because a numeric manifest value is stored
                // as an Integer; String.valueOf then turns 200 into "200".
                Object channel = info.metaData.get("channel");
                if (channel != null) {
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }
}
