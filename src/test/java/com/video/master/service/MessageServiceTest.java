package com.video.master.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.video.master.application.ActivityLifecycleStats;
import com.video.master.function.home.MainActivity;
import com.video.master.function.notification.NotificationService;
import com.video.master.utils.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void inTheBackground() {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // screens that earlier tests of this JVM left started still count as in the foreground
        ActivityLifecycleStats stats = ActivityLifecycleStats.getInstance();
        while (stats.isInForeground()) {
            stats.recordStop();
        }
    }

    /** Firebase hands a push over by starting the messaging service with the data as extras; "" holds the id. */
    private Notification push(int id, String intentJson) throws InterruptedException {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("", String.valueOf(id)).putExtra("title", "Title " + id).putExtra("content", "Body");
        if (intentJson != null) {
            push.putExtra("intent", intentJson);
        }
        MessageService service = Robolectric.buildService(MessageService.class, push).create().startCommand(0, 1).get();
        // the service stops itself once the message is handled on its worker thread
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        return notifications.getNotification(id);
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheNamedScreen() throws Exception {
        Notification shown = push(7, "{\"type\":1,\"action\":\"" + MainActivity.class.getName() + "\"}");

        assertEquals("Title 7", shadowOf(shown).getContentTitle().toString());
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertTrue(tap.isServiceIntent());
        Intent sent = tap.getSavedIntent();
        assertEquals(NotificationService.class.getName(), sent.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), sent.getStringExtra("className"));
    }

    @Test
    public void pushesThatAreKeptForLaterOrNotShown() throws Exception {
        // without an "intent" the tap opens the camera screen
        ShadowPendingIntent tap = shadowOf(push(8, null).contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());

        // in the foreground it is kept on storage for the pop-up alarm instead of shown
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertNull(push(9, null));
        assertTrue(new File(StoragePaths.notificationFilePath()).length() > 0);
        screen.pause().stop();

        // with the app's notifications turned off nothing is shown
        notifications.setNotificationsEnabled(false);
        assertNull(push(10, null));
    }
}
