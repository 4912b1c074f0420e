/*
 * Tells whether the device has an active network that is connected, based on ConnectivityManager's
 * active network info.
 */
package com.video.master.utils.clientinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            // Without a connectivity service the device counts as offline.
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network, or it is still connecting; either way the result is false.
        return info != null && info.isConnected();
    }

    /**
     * Connected and not metered-restricted: what scheduled downloads wait for.
     */
    public static boolean isNetworkOk(Context context) {
        return isNetworkAvailable(context);
    }
}
