package com.video.master.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.cs.statistic.StatisticsManager;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.policy.holder.PolicyPlaceholder;
import com.video.master.preference.ABTestManager;
import com.video.master.preference.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.util.function.BooleanSupplier;

// A sandbox of its own gives the statistics tests a fresh app start, as a new process has: the
// queue's flush and the installed-apps scheduler act once per process, and the app's set-up
// finishes on the main looper, whose queue a test that ends first throws away. Instrumenting the
// statistics SDK's stand-in changes nothing in it; it only keeps these tests apart.
@Config(instrumentedPackages = {"com.cs.statistic", "com.video.master.statistics"})
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Before
    public void appIsReady() throws Exception {
        waitUntil(() -> AppCore.getInstance().isReady());
    }

    @Test
    public void consentReleasesTheHeldEventAndStartsTheBasicInfoAndInstalledAppsReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ABTestManager prefs = AppCore.getInstance().getPrefs();
        prefs.putBoolean("key_has_agree_user_policy", false);

        StatisticsTools.uploadEventFields("stat_probe", "v", "d");
        ShadowLooper.idleMainLooper();
        assertFalse(has(app, 101, 1238, "1238||||stat_probe||"));

        // what the launcher does when the user agrees
        prefs.putBoolean("key_has_agree_user_policy", true);
        EventBusHelper.postEvent(new PolicyPlaceholder());

        waitUntil(() -> has(app, 101, 1238, "1238||||stat_probe||1||v||d||||||"));
        // basic info (protocol 19) now carries the device id, and the installed apps (658) go out
        waitUntil(() -> has(app, 19, 0, app.getPackageName() + "||", "||"));
        waitUntil(() -> has(app, 102, 658, "658||" + app.getPackageName() + ";"));
    }

    @Test
    public void basicInfoWaitsOutItsEightHours() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new StatisticsScheduler(app);
        PreferenceStore store = PreferenceStore.getDefault(app);
        long hour = 3600_000L;
        // the first run uploads and keeps its time (written on the worker thread)
        waitUntil(() -> store.getLong("sp_upload_basic_key", 0) != 0);

        // uploaded an hour ago: the alarm only waits out the other seven
        long lastUpload = ShadowSystem.currentTimeMillis() - hour;
        store.putLong("sp_upload_basic_key", lastUpload);
        store.commit();
        app.sendBroadcast(new Intent("upload_base_static_data"));
        waitUntil(() -> Math.abs(alarmAt(app, "upload_base_static_data") - (lastUpload + 8 * hour)) < 60_000);
        assertEquals(lastUpload, store.getLong("sp_upload_basic_key", 0));

        // uploaded nine hours ago: it uploads now and comes again in eight
        store.putLong("sp_upload_basic_key", lastUpload - 8 * hour);
        store.commit();
        app.sendBroadcast(new Intent("upload_base_static_data"));
        waitUntil(() -> store.getLong("sp_upload_basic_key", 0) > lastUpload);
        waitUntil(() -> alarmAt(app, "upload_base_static_data") > ShadowSystem.currentTimeMillis() + 8 * hour - 60_000);
    }

    private static long alarmAt(Context c, String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm.getTriggerAtMs();
            }
        }
        return 0;
    }

    private static boolean has(Context c, int logId, int funId, String prefix) {
        return has(c, logId, funId, prefix, null);
    }

    /** A record of that type starting with prefix and, if notSuffix is given, not ending with it. */
    private static boolean has(Context c, int logId, int funId, String prefix, String notSuffix) {
        for (StatisticsManager.Record r : StatisticsManager.getInstance(c).getRecords()) {
            if (r.logId == logId && r.funId == funId && r.data.startsWith(prefix)
                    && (notSuffix == null || !r.data.endsWith(notSuffix))) {
                return true;
            }
        }
        return false;
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
