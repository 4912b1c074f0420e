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

import app.firebase.FirebaseSdk;

import com.cs.statistic.StatisticsManager;
import com.video.master.application.ActivityLifecycleStats;
import com.video.master.function.home.MainActivity;
import com.video.master.function.notification.NotificationService;
import com.video.master.language.activity.LanguageSettingActivity;
import com.video.master.subscribe.ui.SubscribeActivity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
    private Notification push(String id, String intentJson, String extra) throws InterruptedException {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("", id).putExtra("title", "Title " + id).putExtra("content", "Body");
        if (intentJson != null) {
            push.putExtra("intent", intentJson);
        }
        if (extra != null) {
            push.putExtra("extra", extra);
        }
        MessageService service = Robolectric.buildService(MessageService.class, push).create().startCommand(0, 1).get();
        // the service stops itself once the message is handled on its worker thread
        for (int i = 0; i < 200 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        for (Notification shown : notifications.getAllNotifications()) {
            if (("Title " + id).equals(shown.extras.getString(Notification.EXTRA_TITLE))) {
                return shown;
            }
        }
        return null;
    }

    /** Taps a shown push: its PendingIntent starts the NotificationService, which opens the pages. */
    private List<String> tap(Notification shown) throws Exception {
        shown.contentIntent.send();
        Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        List<String> opened = new ArrayList<>();
        // the last started comes first: the stack is read from its top down
        for (Intent page; (page = shadowOf(app).getNextStartedActivity()) != null; ) {
            opened.add(0, page.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void eachPushTapOpensItsOwnPagesAndItsDismissalReportsItsOwnId() throws Exception {
        FirebaseSdk.init(app);
        String main = MainActivity.class.getName();
        String subscribe = SubscribeActivity.class.getName();
        String language = LanguageSettingActivity.class.getName();
        Notification first = push("21", "{\"type\":1,\"action\":\"" + main + "\"}",
                "{\"activityStack\":\"" + main + "," + subscribe + "\"}");
        // the second push has no extra, and an id that is no number
        Notification second = push("promo-22", "{\"type\":1,\"action\":\"" + language + "\"}", null);

        assertEquals("Body", shadowOf(first).getContentText().toString());
        assertEquals(Arrays.asList(main, subscribe), tap(first));
        assertEquals(Collections.singletonList(language), tap(second));

        first.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        boolean cleared = false;
        for (int i = 0; i < 150 && !cleared; i++) {
            Thread.sleep(20);
            for (StatisticsManager.Record record : StatisticsManager.getInstance(app).getRecords()) {
                cleared |= record.data.startsWith("27||") && record.data.contains("||21||||firebase_clear||");
            }
        }
        assertTrue(cleared);
    }

    @Test
    public void pushesThatAreKeptForLaterOrNotShown() throws Exception {
        // without an "intent" the tap opens the camera screen
        ShadowPendingIntent tap = shadowOf(push("8", null, null).contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());

        // in the foreground it is kept on storage for the pop-up alarm instead of shown
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        assertNull(push("9", null, null));
        assertTrue(new File(StoragePaths.notificationFilePath()).length() > 0);
        screen.pause().stop();

        // with the app's notifications turned off nothing is shown
        notifications.setNotificationsEnabled(false);
        assertNull(push("10", null, null));
    }
}
