/*
 * Builds the process's full name from the package name and the suffix. It finds that name among
 * the processes ActivityManager reports and kills each match by its pid.
 */
package com.cs.bd.dyload.pl.chargelocker;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/** The charge-locker plugin runs in the app's ":chargelocker" process. */
public class ProcessUtil {
    public static final String CL_PROCESS_SUFFIX = ":chargelocker";

    /** Ends the charge-locker process, if it runs. */
    public static void killCLProc(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list ends the call quietly, with nothing killed.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String name = context.getPackageName() + CL_PROCESS_SUFFIX;
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (name.equals(info.processName)) {
                // Android lets killProcess end only processes of the app's own user id, which this
                // one is.
                Process.killProcess(info.pid);
            }
        }
    }
}
