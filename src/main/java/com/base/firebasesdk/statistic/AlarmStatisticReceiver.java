/*
 * Handles the broadcast that StatisticAlarmScheduler arms. For statistic type 9999 it fetches a
 * token, sends a protocol 28 report with it, records the upload time and arms the next alarm.
 */
package com.base.firebasesdk.statistic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import app.firebase.FirebaseSdk;

public class AlarmStatisticReceiver  extends BroadcastReceiver {

    private volatile boolean reporting = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The flag is set only after the action and type checks pass. No Throwable escapes the try
        // below, so once set the flag is always cleared before this method returns.
        if (reporting) {
            return;
        }

        if (!"com.firebase.STATISTIC".equals(intent.getAction())) {
            return;
        }
        int statisticType = intent.getIntExtra("key_statistic_type", 0);
        if (statisticType == 0) {
            return;
        }
        reporting = true;

        // 9999 is the type put into the alarm intent. Any other non-zero type only sets and clears
        // the flag.
        if (statisticType == 9999) {
            try {
                FirebaseSdk.fetchToken(new FirebaseSdk.TokenCallback() {
                    @Override
                    public void onTokenReceived(@Nullable String token) {
                        Protocol28Reporter.reportProtocol28(context, token, "");
                    }
                });
                // The time must be saved before reschedule(), because the next trigger is computed
                // from this value; an older value would make the alarm fire again at once.
                StatisticAlarmScheduler.getInstance(context).saveUploadTime(System.currentTimeMillis());
                StatisticAlarmScheduler.getInstance(context).reschedule();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        reporting = false;
    }
}
