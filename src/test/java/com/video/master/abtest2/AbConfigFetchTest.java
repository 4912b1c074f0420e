/*
 * A MockWebServer stands in for the A/B service and answers by the sid query parameter: 702 gets a
 * subscribe style, 1031 gets an ad config, and any other sid gets 404. Before the test, the server
 * starts, its URL goes into the property the service takes its base address from, and the current
 * subscribe style is copied. After the test, the property is cleared, the copy is written back and
 * the ad configs are emptied, so later tests in the shared sandbox start from the earlier state.
 */
package com.video.master.abtest2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cpcphone.abtestcenter.AbtestCenterService;
import com.cs.bd.buychannel.BuyChannelApi;
import com.video.adsdk.config.AdConfigManager;
import com.video.master.application.EventBusHelper;
import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.buychannel.event.BuyChannelEvent;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.subscribe.SubscribeStyleManager;

import java.util.Collections;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** When the buy channel arrives the A/B service fetches the ad config and the subscribe style, and applies them. */
@RunWith(RobolectricTestRunner.class)
public class AbConfigFetchTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds the style config's values taken in serve, which restore writes back.
     */
    private final SubscribeStyleCfgBean before = new SubscribeStyleCfgBean();

    @Before
    public void serve() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String sid = request.getRequestUrl().queryParameter("sid");
                String cfg = "702".equals(sid)
                        ? "{\"open_subscribe\":1,\"subscribe_plan\":8,\"goods_id_list\":\"1mon_0trial_9.99_9.99, ,12mon_3trial_5.99_69.99\"}"
                        : "1031".equals(sid) ? "{\"ad_switch\":\"1\",\"ad_interval\":3,\"ad_ids\":\"1011\"}" : null;
                // Both answers share one envelope: status 200, then datas.infos with the one
                // config in cfgs. For sid=1031 that is
                // cfgs:[{"ad_switch":"1","ad_interval":3,"ad_ids":"1011"}].
                return cfg == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(
                        "{\"status\":200,\"datas\":{\"infos\":{\"abtest_id\":5,\"filter_id\":6,\"cfgs\":[" + cfg + "]}}}");
            }
        });
        server.start();
        // Set before the test posts its event, so the fetch that follows is sent to this server.
        System.setProperty(AbtestCenterService.BASE_URL_PROPERTY, server.url("/").toString());
        // Values are copied, not the reference, because the test polls the same config object the
        // manager returns, so a held reference would show the fetched values.
        before.copyFrom(SubscribeStyleManager.INSTANCE.getStyleConfig());
    }

    @After
    public void restore() throws Exception {
        System.clearProperty(AbtestCenterService.BASE_URL_PROPERTY);
        before.applyToRemoteConfig();
        // Emptied so the 1011 config applied here is not found by later tests.
        AdConfigManager.INSTANCE.setConfigs(Collections.emptyList());
        server.shutdown();
    }

    @Test
    public void buyChannelArrivalFetchesAndAppliesTheSubscribeStyleAndTheAdConfig() throws Exception {
        // The app's deferred start-up step sets up the buy-channel SDK once per sandbox (it is lost
        // when an earlier test ends before the app reports ready); its channel arrives as this event.
        if (!BuyChannelApi.isInitialized()) {
            BuyChannelIntegrator.init(RuntimeEnvironment.getApplication());
        }
        EventBusHelper.postEvent(new BuyChannelEvent());

        SubscribeStyleCfgBean style = SubscribeStyleManager.INSTANCE.getStyleConfig();
        // Polls at most 1000 times, each a 10 ms real sleep followed by a main-looper drain, which
        // is about 10 s. The fetch answers on other threads and its results reach the main looper.
        // The loop stops once the plan is 8 and config 1011 is found; on timeout the assertions
        // below report which one is missing.
        for (int i = 0; i < 1000 && (style.getPlan() != 8 || AdConfigManager.INSTANCE.findConfigByVirtualId(1011) == null); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(8, style.getPlan());
        assertTrue(style.getEnable());
        // The goods id string is kept verbatim, including its blank middle entry.
        assertEquals("1mon_0trial_9.99_9.99, ,12mon_3trial_5.99_69.99", style.getGoodsIds());
        assertNotNull(AdConfigManager.INSTANCE.findConfigByVirtualId(1011));
        assertEquals(3, AdConfigManager.INSTANCE.findConfigByVirtualId(1011).getAdInterval());
    }
}
