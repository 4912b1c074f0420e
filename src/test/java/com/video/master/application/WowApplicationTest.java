package com.video.master.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.language.activity.LanguageSettingActivity;
import com.video.master.language.resources.LocalizedResources;
import com.video.master.service.MessageService;
import com.video.master.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

/**
 * The main-process set-up runs once per process (WowApplication.initMainProcess), AppCore's ready
 * step reaches the main looper from a worker thread, and the activity counts and the pop-up file's
 * path are kept per process too. A package of no classes to instrument gives this test a sandbox
 * apart from the other tests (GaTrackerReceiverTest, which only waits for the start, shares it), so
 * that the start runs here, not in an earlier test whose end dropped the ready step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.application.start")
public class WowApplicationTest {

    private static final String POP_UP = "com.video.master.function.notification.ACTION_NOTIFICATION_POP_ALARM";

    @Test
    public void theMainProcessStartReadiesTheCoreAndFollowsTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WowApplication);
        assertTrue(WowApplication.isMainProcess());
        assertTrue(app.getResources() instanceof LocalizedResources);

        // AppCore's background set-up ends in MainReadyEvent, on which FunctionInitManager starts the buy-channel SDK
        for (int i = 0; i < 500 && BuyChannelIntegrator.getInstance().getStartTime() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(AppCore.getInstance().isReady());
        assertTrue(BuyChannelIntegrator.getInstance().getStartTime() > 0);

        // the lifecycle trackers that the start registers follow each screen
        ActivityController<LanguageSettingActivity> screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup();
        List<String> started = ActivityLifecycleTracker.INSTANCE.getStartedActivityNames();
        assertTrue(started.contains(LanguageSettingActivity.class.getName()));
        // a push that comes while a screen is open is kept; 30 s after the last screen has closed it is shown
        MessageService push = Robolectric.buildService(MessageService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("", "5").putExtra("title", "Later")).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(push).isStoppedBySelf(); i++) {
            Thread.sleep(10);
        }
        screen.pause().stop().destroy();
        assertFalse(started.contains(LanguageSettingActivity.class.getName()));

        ShadowAlarmManager.ScheduledAlarm popUp = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (POP_UP.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                popUp = alarm;
            }
        }
        assertEquals(30_000, popUp.getTriggerAtMs() - System.currentTimeMillis(), 1_000);
        popUp.operation.send();
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Later", shadowOf(shadowOf(notifications).getNotification(5)).getContentTitle().toString());
        assertFalse(new File(StoragePaths.notificationFilePath()).exists());
    }
}
