/*
 * Registers one VendingInstallReferrerReceiver per process on the application context. The static
 * field, checked under the class lock, makes later calls no-ops.
 */
package com.video.master.receiver;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 注册运行时广播：安装来源（INSTALL_REFERRER）在清单中的静态接收器收不到时，由这里注册的接收器接收
 */
public class ReceiverRegistrar {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    private static VendingInstallReferrerReceiver referrerReceiver;

    public static synchronized void register(Context context) {
        // Already registered: a second call does nothing.
        if (referrerReceiver != null) {
            return;
        }
        referrerReceiver = new VendingInstallReferrerReceiver();
        IntentFilter filter = new IntentFilter(ACTION_INSTALL_REFERRER);
        // The application context keeps the registration independent of the calling activity's
        // lifetime.
        Context appContext = context.getApplicationContext();
        // The broadcast comes from the store app, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The three-argument call with an export flag exists from API 33 (TIRAMISU); older
            // versions use the two-argument call below.
            appContext.registerReceiver(referrerReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(referrerReceiver, filter);
        }
    }
}
