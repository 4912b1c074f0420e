// Stand-in for the maker's HTTP library (com.base.http), which is not served by any registry; it hands requests on to OkHttp.
package com.base.http.util;

import android.content.Context;
import android.os.Build;

import com.base.http.DeviceIdUtils;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        return DeviceIdUtils.getDeviceId(context);
    }

    public static String getCountry(Context context) {
        return AppInfo.getCountry(context);
    }

    public static int getVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
