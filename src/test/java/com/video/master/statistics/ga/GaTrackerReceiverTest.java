/*
 * Drives the install-referrer path end to end. It points the A/B config service at a local
 * MockWebServer that answers every request with 404, and sends the Play Store's referrer broadcast
 * to the app. It then checks that the referrer is stored and marked tracked, that the user becomes
 * a buy user on channel fb, and that an A/B fetch goes out carrying that source. The base-URL
 * property is set before the broadcast and cleared in finally, together with the server shutdown,
 * so no later test in the same JVM is left pointing at a closed server.
 */
package com.video.master.statistics.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.video.master.application.AppCore;
import com.video.master.buychannel.BuyChannelInfo;
import com.video.master.preference.PreferenceStore;
import com.video.master.statistics.StatisticsTest;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// In the statistics tests' sandbox (see StatisticsTest), where the app's set-up has finished.
@Config(instrumentedPackages = {"com.cs.statistic", "com.video.master.statistics"})
@RunWith(RobolectricTestRunner.class)
public class GaTrackerReceiverTest {

    @Test
    public void installReferrerIsKeptTrackedAndMakesABuyUserWhoseAbConfigIsFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast is sent only after AppCore reports ready, so the receiver runs against the
        // finished set-up.
        StatisticsTest.waitUntil(() -> AppCore.getInstance().isReady());
        MockWebServer abServer = new MockWebServer();
        abServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(404);
            }
        });
        abServer.start();
        // Set before the broadcast so that the fetch the referrer leads to goes to this server.
        System.setProperty(AbtestCenterService.BASE_URL_PROPERTY, abServer.url("/").toString());
        try {
            String referrer = "utm_source=fb&utm_medium=wbqchchjlxh";
            // the Play Store's broadcast, to the receiver that the manifest declares
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                    .setPackage(app.getPackageName()).putExtra("referrer", referrer));
            // Delivers the queued broadcast to the receiver on the main looper.
            ShadowLooper.idleMainLooper();

            PreferenceStore store = PreferenceStore.getDefault(app);
            // Polled, since the flag may be written after the looper has idled; the stored
            // referrer and identity flag are read only once it is set.
            StatisticsTest.waitUntil(() -> store.getBoolean("key_ga_had_track_installed", false));
            assertEquals(referrer, store.getString("key_google_play_install_referrer", null));
            assertTrue(AppCore.getInstance().getPrefs().getBoolean("key_is_fb_check_identity", false));

            // the buy channel follows the referrer's source, and the A/B configs are asked for it
            assertTrue(BuyChannelInfo.getInstance().isBuyUser());
            assertEquals("fb", BuyChannelInfo.getInstance().getBuyChannel());
            RecordedRequest fetch;
            // Fetches without utm_source=fb are skipped; takeRequest returns null after 10 seconds
            // with nothing queued, which ends the loop and fails the assertNotNull below.
            do {
                fetch = abServer.takeRequest(10, TimeUnit.SECONDS);
            } while (fetch != null && !"fb".equals(fetch.getRequestUrl().queryParameter("utm_source")));
            assertNotNull(fetch);
            assertEquals("1", fetch.getRequestUrl().queryParameter("channel_type"));
        } finally {
            System.clearProperty(AbtestCenterService.BASE_URL_PROPERTY);
            abServer.shutdown();
        }
    }
}
