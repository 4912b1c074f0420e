/*
 * Passes each install referrer broadcast on to GaTrackerReceiver, handing it a copy of the intent.
 */
package com.video.master.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.video.master.statistics.ga.GaTrackerReceiver;

public class VendingInstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent copyIntent = null;
        if (intent != null) {
            // 先拷贝一份Intent
            copyIntent = new Intent(intent);
        }
        // A null intent is passed through as null to GaTrackerReceiver.
        new GaTrackerReceiver().onReceive(context, copyIntent);
    }
}
