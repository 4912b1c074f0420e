package com.video.master.function.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.firebase.FirebaseSdk;

/**
 * Told when the user swipes away a push notification (the delete intent NotificationDispatcher
 * sets): reports the message as cleared.
 */
public class NotificationDeleteReceiver extends BroadcastReceiver {

    public static final String ACTION_CANCEL = "action_cancel";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        FirebaseSdk.clearMessage(context, intent.getStringExtra("notificationId"));
    }
}
