/*
 * Keeps one notification builder and posts it under a fixed id, so each show replaces the
 * notification already shown instead of adding another. The constructor creates a low-importance
 * channel on Android O and later. updateProgress, updateText and setContentIntent only change the
 * builder, and nothing new appears until show is called again. buildNotification returns the
 * builder's current state for a caller that posts it itself.
 */
package com.video.master.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** One ongoing notification with a title, a text and a progress bar, shown again on each update. */
public class NotificationHelper {
    private static final String CHANNEL_ID = "video_save";
    /**
     * A fixed id, so every show replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final NotificationCompat.Builder builder;

    public NotificationHelper(Context context, int iconRes, String title, String content) {
        // The application context keeps the helper from holding an activity.
        this.context = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            // The channel takes the starting title as its name, and low importance posts without
            // sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(this.context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(title)
                .setContentText(content)
                .setOnlyAlertOnce(true);
    }

    public void updateProgress(int max, int progress, String title, String content) {
        // Changes the builder only, and show must follow. False means a determinate bar, so max
        // 100 with progress 40 fills 40%.
        builder.setProgress(max, progress, false).setContentTitle(title).setContentText(content);
    }

    /** The saving is over: the progress bar goes and the new texts show. */
    public void updateText(String title, String content) {
        // Max 0 removes the bar, and auto-cancel lets a tap dismiss the notification.
        builder.setProgress(0, 0, false).setContentTitle(title).setContentText(content).setAutoCancel(true);
    }

    /** The activity that a tap on the notification opens. */
    public void setContentIntent(Intent intent) {
        // With request code 0 and FLAG_UPDATE_CURRENT, a later intent's extras replace the earlier
        // ones. FLAG_IMMUTABLE is required on newer Android versions.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    public Notification buildNotification() {
        return builder.build();
    }

    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Builds again on each call, so the latest texts and progress show.
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
