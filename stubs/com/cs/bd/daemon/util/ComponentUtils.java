// Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon), which is not served by any registry.
package com.cs.bd.daemon.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ComponentUtils {

    /** Enables the app's component of that class name when it is declared and disabled. */
    public static void updateComponentState(Context context, String className) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName name = new ComponentName(context.getPackageName(), className);
            if (pm.getComponentEnabledSetting(name) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                pm.setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (RuntimeException e) {
            // Not declared in this build.
        }
    }
}
