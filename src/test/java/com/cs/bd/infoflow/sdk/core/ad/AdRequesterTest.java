/*
 * Checks AdRequester's load states, with InfoFlow and its wrappers initialised before each test.
 * The listener counts onFailed calls. When the ad SDK returns no ad, a load reports one failure
 * and the requester accepts a new load. A second tryLoad during a load returns false. After
 * destroyAd, the requester reports nothing and refuses further loads.
 */
package com.cs.bd.infoflow.sdk.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cs.bd.infoflow.sdk.core.InfoFlow;
import com.cs.bd.infoflow.sdk.core.InfoFlowCore;
import com.cs.bd.infoflow.sdk.core.wrapper.Wrappers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdRequesterTest {
    private Application app;
    /**
     * A one-element array lets the anonymous listener change the count.
     */
    private final int[] failed = new int[1];
    private final AdRequester.Listener listener = new AdRequester.Listener() {
        @Override
        public void onFailed(AdRequester adRequester) {
            failed[0]++;
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        InfoFlow.init(app);
        InfoFlowCore.initWrappers(app);
    }

    /** Other tests start with the info flow not yet initialised. */
    @After
    public void tearDown() throws Exception {
        Wrappers.clear();
        java.lang.reflect.Field initialized = InfoFlow.class.getDeclaredField("sInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
    }

    @Test
    public void noAdFromTheSdkFailsOnceAndAllowsARetry() {
        AdRequester requester = new AdRequester("test", app, 4242, AdmobBannerAdOpt.INSTANCE).addListener(listener);

        assertTrue(requester.tryLoad());
        assertFalse("a second load while loading", requester.tryLoad());
        // Runs the main looper so the SDK's failure reaches the listener.
        ShadowLooper.idleMainLooper();

        assertEquals(1, failed[0]);
        assertFalse(requester.isLoaded());
        assertTrue("back to idle after the failure", requester.tryLoad());
    }

    @Test
    public void destroyedRequesterNeitherLoadsNorNotifies() {
        AdRequester requester = new AdRequester("test", app, 4243, AdmobBannerAdOpt.INSTANCE).addListener(listener);
        assertTrue(requester.tryLoad());
        requester.destroyAd();
        ShadowLooper.idleMainLooper();

        // The pending load's failure is not reported after destroyAd.
        assertEquals(0, failed[0]);
        assertFalse(requester.tryLoad());
    }
}
