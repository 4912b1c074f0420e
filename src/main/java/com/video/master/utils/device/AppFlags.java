package com.video.master.utils.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.base.http.DeviceIdUtils;
import com.video.master.utils.clientinfo.NetworkUtils2;

/**
 * 设备标识与运行条件
 */
public class AppFlags {

    /**
     * From Lollipop on the status bar shows notification icons as white silhouettes.
     */
    public static final boolean useSilhouetteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAid(Context context) {
        return getAndroidId(context);
    }

    /**
     * The app's own device id, the one its servers know this install by.
     */
    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    public static String getAppId(Context context) {
        return getDeviceId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils2.isNetworkAvailable(context);
    }

    public static boolean isAvailable(Context context) {
        return isNetworkAvailable(context);
    }
}
