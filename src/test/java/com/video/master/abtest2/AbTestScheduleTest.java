/*
 * Serves one body holding all seven A/B groups, but only for the combined sid request and only
 * once armed is set; every earlier fetch gets 404. The test lets the start-up fetches fail, stores
 * a last-run time just in the past, and fires the service's scheduled alarm by hand. It then lets
 * the run's 10 s delay pass on the looper and checks the stored preferences, the ad config, and
 * that the alarm is re-armed eight hours on.
 */
package com.video.master.abtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.video.adsdk.config.AdConfigManager;
import com.video.master.application.AppCore;
import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.preference.ABTestManager;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * AbTestService2's due run fetches its seven configs in one request, applies each, and arms the next
 * run eight hours on. A package of no classes to instrument gives this test a sandbox of its own, so
 * that the service's one instance is made on this test's application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.abtest2.schedule")
public class AbTestScheduleTest {
    /**
     * The action of the service's update intent; nextRun picks the alarm by it.
     */
    private static final String ALARM = "com.video.master.remote.abtest.ACTION_AB_TEST_SERVICE_UPDATE_ALARM";
    /**
     * Key in the default_cfg preferences holding the last run time; writing now - 1 makes the run
     * due.
     */
    private static final String TIME_KEY = "ab_test_service_last_update_time";
    private final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on the server's thread while the test sets it on
     * its own.
     */
    private volatile boolean armed;

    @After
    public void stop() throws Exception {
        System.clearProperty(AbtestCenterService.BASE_URL_PROPERTY);
        server.shutdown();
    }

    @Test
    public void theDueRunFetchesTheSevenConfigsInOneRequestAndAppliesThem() throws Exception {
        // Each group(...) ends with a comma, so the trailing one is stripped from the 1031 group
        // before the object closes. An empty cfg gives an empty list; for example, group(316, "")
        // is "infos_316":{"abtest_id":5,"filter_id":6,"cfgs":[]},.
        String body = "{\"status\":200,\"datas\":{" + group(254, "{\"theme_name\":\"fb_channel\"}") + group(316, "")
                + group(406, "{\"cfg_id\":1,\"magic_pen\":\"store_a*edit_b\"}") + group(407, "") + group(689, "")
                + group(695, "{\"subscribe_style\":2,\"button_big_word\":\"Go\",\"button_small_word\":\"\",\"charging_copywriting\":\"Pay\"}")
                + group(1031, "{\"ad_switch\":\"1\",\"ad_interval\":4,\"ad_ids\":\"1012\"}").replaceAll(",$", "") + "}}";
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only a request listing exactly these seven sids, in this order, is answered; a
                // fetch for a single sid gets 404.
                boolean all = "254,316,406,407,689,695,1031".equals(request.getRequestUrl().queryParameter("sid"));
                return all && armed ? new MockResponse().setBody(body) : new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        System.setProperty(AbtestCenterService.BASE_URL_PROPERTY, server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        // The start's buy-channel event also fetches; let it (and the service's first run) go by unanswered.
        idleUntil(() -> BuyChannelIntegrator.getInstance().getStartTime() > 0);
        // Builds the service's one instance on this test's application and starts its first run.
        AbTestService2.getInstance(app);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        ABTestManager prefs = AppCore.getInstance().getPrefs();
        // An unanswered fetch clears the magic-pen keys; wait for that (and a little more) before answering.
        idleUntil(() -> prefs.containsKey("material_magic_cfg"));
        // Counts 30 more idle passes, roughly 300 ms plus looper drains, after the magic-pen key
        // shows up.
        int[] more = {0};
        idleUntil(() -> ++more[0] > 30);

        // The alarm goes off once the stored run time has passed; the run waits 10 s before fetching.
        armed = true;
        long now = System.currentTimeMillis();
        // commit writes the time synchronously, so it is stored before the alarm fires below.
        app.getSharedPreferences("default_cfg", Context.MODE_PRIVATE).edit().putLong(TIME_KEY, now - 1).commit();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Sending the alarm's PendingIntent stands in for the alarm going off. The first idle
        // delivers it, and the 10 s idle then passes the run's wait before fetching.
        nextRun(alarms).operation.send();
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        idleUntil(() -> prefs.getInt("subscribe_style", 0) == 2);
        assertEquals(2, prefs.getInt("subscribe_style", 0));
        assertEquals("fb_channel", prefs.getString("key_buy_user_channel", ""));
        // The magic_pen value "store_a*edit_b" is split at '*': store_a goes to material_magic_cfg
        // and edit_b to magic_effect_ab_cfg.
        assertEquals("store_a", prefs.getString("material_magic_cfg", ""));
        assertEquals("edit_b", prefs.getString("magic_effect_ab_cfg", ""));
        assertNotNull(AdConfigManager.INSTANCE.findConfigByVirtualId(1012));
        // The next run is expected at now + 8 h, which is now + 28,800,000 ms. The 60 s tolerance
        // covers the time between taking now and the run arming the alarm.
        assertEquals(now + Duration.ofHours(8).toMillis(), nextRun(alarms).getTriggerAtMs(), 60_000);
    }

    /**
     * Returns the first scheduled alarm whose saved intent carries the update action; get() throws
     * when none is scheduled, which fails the test.
     */
    private static ShadowAlarmManager.ScheduledAlarm nextRun(ShadowAlarmManager alarms) {
        return alarms.getScheduledAlarms().stream()
                .filter(a -> ALARM.equals(shadowOf(a.operation).getSavedIntent().getAction())).findFirst().get();
    }

    /**
     * At most 1000 passes of a 10 ms sleep and a main-looper drain, about 10 s. It returns quietly
     * on timeout, leaving the assertions that follow to report the failure.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Builds one "infos_<sid>" entry with fixed ids 5 and 6 and a trailing comma, ready to be
     * joined with the next entry.
     */
    private static String group(int sid, String cfg) {
        return "\"infos_" + sid + "\":{\"abtest_id\":5,\"filter_id\":6,\"cfgs\":[" + cfg + "]},";
    }
}
