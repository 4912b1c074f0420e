/*
 * Broadcast receiver that ignores every intent delivered to it; onReceive has an empty body.
 */
package com.video.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
