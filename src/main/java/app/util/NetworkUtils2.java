/*
 * Reports whether the active network exists and is connected. The result is false for a null
 * context, a missing ConnectivityManager, no active network, or any exception.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils2 {
    /**
     * 网络是否可用
     *
     * @param context 上下文
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            try {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    return activeNetwork != null &&
                            activeNetwork.isConnected();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

}
