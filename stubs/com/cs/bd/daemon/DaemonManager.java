// Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon), which is not served by any registry.
// The real SDK's native process watching is not rebuilt: this one keeps the config and, when the
// device has booted, starts the persistent process's service.
package com.cs.bd.daemon;

import android.content.Context;
import android.content.Intent;

public class DaemonManager {
    private static final DaemonManager INSTANCE = new DaemonManager();
    private DaemonConfig mConfig;
    private Context mContext;
    private volatile boolean mEnabled = true;

    public static DaemonManager getInstance() {
        return INSTANCE;
    }

    public void setConfig(DaemonConfig config) {
        mConfig = config;
    }

    public DaemonConfig getConfig() {
        return mConfig;
    }

    public void init(Context context) {
        mContext = context;
    }

    /** Turned off (the user withdrew consent), the persistent service is stopped and not started again. */
    public void setEnabled(Context context, boolean enabled) {
        mEnabled = enabled;
        if (!enabled && mConfig != null && mConfig.persistentConfig != null && mConfig.persistentConfig.serviceName != null) {
            context.stopService(new Intent().setClassName(context, mConfig.persistentConfig.serviceName));
        }
    }

    /** Called after boot: starts the persistent process's service, if one is configured. */
    public void startPersistentService(Context context) {
        if (!mEnabled || mConfig == null || mConfig.persistentConfig == null || mConfig.persistentConfig.serviceName == null) {
            return;
        }
        try {
            context.startService(new Intent().setClassName(context, mConfig.persistentConfig.serviceName));
        } catch (RuntimeException e) {
            // Background start not allowed or service not declared: nothing to keep alive.
        }
    }
}
