package com.video.master.statistics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.cs.statistic.StatisticsManager;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.policy.holder.PolicyPlaceholder;
import com.video.master.preference.ABTestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

// A sandbox of its own gives this class a fresh app start, as a new process has: the queue's flush
// and the installed-apps scheduler act once per process. Instrumenting the statistics SDK's
// stand-in changes nothing in it; it only keeps this class apart from the shared sandbox.
@Config(instrumentedPackages = "com.cs.statistic")
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    @Test
    public void consentReleasesTheHeldEventAndStartsTheEightHourReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        waitUntil(() -> AppCore.getInstance().isReady());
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
        long inEightHours = System.currentTimeMillis() + 8 * 3600_000L;
        assertAlarmNear(app, "upload_base_static_data", inEightHours);
        assertAlarmNear(app, "com.video.master.statistics.ACTION_USER_INSTALL_TASK_UPDATE_ALARM", inEightHours);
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

    private static void assertAlarmNear(Context c, String action, long at) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                assertTrue(action + " at " + alarm.getTriggerAtMs() + " not " + at, Math.abs(alarm.getTriggerAtMs() - at) < 60_000);
                return;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
