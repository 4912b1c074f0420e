// Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon), which is not served by any registry.
package com.cs.bd.daemon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cs.bd.daemon.DaemonManager;

/** Wakes the persistent service when the device has booted. */
public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            DaemonManager.getInstance().startPersistentService(context);
        }
    }
}
