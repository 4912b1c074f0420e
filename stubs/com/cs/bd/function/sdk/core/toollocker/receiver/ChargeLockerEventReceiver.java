// Stand-in for the function SDK's support packages (core.util, core.statistic, core.wrapper, impl, toollocker.receiver), which no registry serves and of which the project holds no source.
package com.cs.bd.function.sdk.core.toollocker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Hears the charge locker show ("<prefix>SHOW") and hide ("<prefix>HIDE") with the showing app's
 * package in the extra "pkg", and keeps when that last happened.
 */
public class ChargeLockerEventReceiver extends BroadcastReceiver {
    public static final String ACTION_SHOW = "SHOW";
    public static final String ACTION_HIDE = "HIDE";
    public static final String EXTRA_PKG = "pkg";
    private static volatile long sLastChangedTime;
    private static volatile String sLastPackage;
    private final String mActionPrefix;

    public ChargeLockerEventReceiver(String actionPrefix) {
        mActionPrefix = actionPrefix;
    }

    public static long getLastChangedTime() {
        return sLastChangedTime;
    }

    public static String getLastPackage() {
        return sLastPackage;
    }

    public ChargeLockerEventReceiver register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(mActionPrefix + ACTION_SHOW);
        filter.addAction(mActionPrefix + ACTION_HIDE);
        // The charge locker runs in this app's own process (":chargelocker"), so its events need no
        // export; Android 14 refuses a registration that does not say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null || !action.startsWith(mActionPrefix)) {
            return;
        }
        onChargeLockerStateChanged(intent.getStringExtra(EXTRA_PKG), action.equals(mActionPrefix + ACTION_SHOW));
    }

    public void onChargeLockerStateChanged(String pkg, boolean show) {
        sLastChangedTime = System.currentTimeMillis();
        sLastPackage = pkg;
    }
}
