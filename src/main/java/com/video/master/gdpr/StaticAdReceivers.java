/*
 * Enables manifest-declared broadcast receivers through the PackageManager. RECEIVERS holds the
 * twelve candidate class names, and WHITELIST holds names that enableStaticAds skips. Six names
 * appear in both lists: the install-referrer, daemon, boot-complete and camera-record receivers.
 * So a call enables only the other six.
 */
package com.video.master.gdpr;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.video.master.utils.log.DebugLog;

import java.util.Arrays;
import java.util.List;

public class StaticAdReceivers {

    public static final String[] RECEIVERS;
    /**
     * Matching uses String.equals through contains, so a receiver is skipped only when its full
     * class name, package included, matches exactly.
     */
    public static final List<String> WHITELIST = Arrays.asList(
            "com.video.master.receiver.DaemonReceiver",
            "com.video.master.receiver.DaemonHelperReceiver",
            "com.cs.bd.daemon.receiver.BootCompleteReceiver",
            "com.appsflyer.MultipleInstallBroadcastReceiver",
            "com.video.master.receiver.VendingInstallReferrerReceiver",
            "com.cs.bd.buychannel.GaTrackerReceiver",
            "com.video.master.camera.CameraRecordFinishReceiver"
    );

    static {
        // The array is filled in the static initializer, so it is ready before enableStaticAds can
        // run; the trailing comma adds no element.
        RECEIVERS = new String[]{
                "com.appsflyer.MultipleInstallBroadcastReceiver",
                "com.video.master.receiver.VendingInstallReferrerReceiver",
                "com.video.master.receiver.DaemonReceiver",
                "com.video.master.receiver.DaemonHelperReceiver",
                "com.cs.bd.daemon.receiver.BootCompleteReceiver",
                "com.video.master.function.notification.NotificationDeleteReceiver",
                "com.cs.bd.receiver.BootBroadcastReceiver",
                "com.cs.bd.receiver.AppBroadcastReceiver",
                "com.base.firebasesdk.statistic.AlarmStatisticReceiver",
                "com.google.android.gms.measurement.AppMeasurementReceiver",
                "com.google.firebase.iid.FirebaseInstanceIdReceiver",
                "com.video.master.camera.CameraRecordFinishReceiver",

        };
    }

    /**
     * 开启静态广播(部分接收器除外)
     */
    public static void enableStaticAds(Context context) {
        DebugLog.debug("GDPR", "开始启用广播");
        // Each receiver is visited in array order, and the whitelist check runs on every one.
        for (String receiver : RECEIVERS) {
            if (!WHITELIST.contains(receiver)) {
                // Every component is addressed under the fixed app package com.video.master,
                // whatever Java package its class name has.
                ComponentName componentName = new ComponentName("com.video.master", receiver);
                // DONT_KILL_APP keeps the running process alive while the state changes, and the
                // enabled state persists across restarts until it is changed again.
                context.getPackageManager().setComponentEnabledSetting(
                        componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP
                );
                DebugLog.debugObjects("GDPR", "启用静态广播: ", receiver);
            }
        }
    }

}
