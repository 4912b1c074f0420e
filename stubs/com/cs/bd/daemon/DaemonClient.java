// Stand-in for the maker's keep-alive SDK (com.cs.bd.daemon), which is not served by any registry:
// the client face of DaemonManager, through which the app turns keeping alive off.
package com.cs.bd.daemon;

import android.content.Context;

public class DaemonClient {
    private static final DaemonClient INSTANCE = new DaemonClient();

    public static DaemonClient getInstance() {
        return INSTANCE;
    }

    public void setEnabled(Context context, boolean enabled) {
        DaemonManager.getInstance().setEnabled(context, enabled);
    }
}
