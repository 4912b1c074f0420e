/*
 * Starts NotiService with a notification intent while the info flow counts as not initialised, and
 * checks that nothing is posted until ten seconds of main-looper time have passed. Robolectric's
 * shadow NotificationManager then holds a notification under tag NotiHandler.CHANNEL_ID and id 7
 * that carries the bean's title.
 */
package com.cs.bd.infoflow.sdk.core.noti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cs.bd.infoflow.sdk.core.InfoFlow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NotiServiceTest {

    /** Other tests of the sandbox may have initialised the info flow; this one starts without it. */
    @Before
    public void infoFlowNotInitialised() throws Exception {
        // setBoolean with a null target writes the static field; if the field is renamed,
        // getDeclaredField throws and the test fails before it starts.
        java.lang.reflect.Field initialized = InfoFlow.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Test
    public void scheduledNotificationIsShownOnceTheWaitForInitIsOver() {
        Application app = RuntimeEnvironment.getApplication();
        String json = "{\"type\":7,\"title\":\"Today's news\",\"content\":\"Five new stories\",\"extra\":\"\"}";
        // create then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(NotiService.class,
                NotiService.createNotiIntent(app, json)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The info flow was never initialised, so the service waits 10 s before it shows anything.
        assertEquals(0, shadowOf(nm).size());

        // Advances the paused main looper's clock by ten seconds, running any task posted with a
        // delay of up to that long.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        Notification shown = shadowOf(nm).getNotification(NotiHandler.CHANNEL_ID, 7);
        assertNotNull(shown);
        assertEquals("Today's news", shadowOf(shown).getContentTitle().toString());
    }
}
