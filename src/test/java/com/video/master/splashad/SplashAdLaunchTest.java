package com.video.master.splashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.adsdk.engine.AdCore;
import com.video.adsdk.engine.AdEvent;
import com.video.master.application.AdRouteBridge;
import com.video.master.application.EventBusHelper;
import com.video.master.function.home.LauncherActivity;
import com.video.master.utils.SpUtils;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The launcher (the manifest's MAIN/LAUNCHER) asks SplashAdManager for the splash ad, then moves on. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdLaunchTest {

    public static class Recorder {
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onAdEvent(AdEvent event) {
            events.add(event.getAdId() + ":" + event.getEventType());
        }
    }

    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        // The app starts its ad SDKs once a process; each test has an application of its own.
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
        EventBusHelper.register(recorder);
    }

    @After
    public void tearDown() {
        EventBusHelper.unregister(recorder);
        AdSdkApi.clearModules();
        StubAds.clear();
        AdConfigManager.INSTANCE.setConfigs(new ArrayList<AdConfigBean>());
    }

    /** Runs the launcher for the given seconds of its clock; returns the screen it opened, if any. */
    private Intent launch(int seconds) {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertTrue(launcher.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withNoAdTheFirstSplashMovesOn() {
        // First start: the 15-second splash (position 1001); the stand-ins have no ad.
        Intent next = launch(16);
        assertTrue(recorder.events.contains("1001:" + AdCore.EventType.FAILED));
        assertNotNull(next);
    }

    @Test
    public void aServedAppOpenAdShowsOverTheLauncherWhichThenMovesOn() {
        SpUtils.saveBoolean("key_first_splash_showed", false);
        AdConfigBean config = new AdConfigBean();
        config.setAdSwitch("1");
        config.setVirtualId("9431");
        AdConfigManager.INSTANCE.setConfigs(Collections.singletonList(config));
        AdSdkApi.serveModule(9431, new BaseModuleDataItemBean(9431, 8, 8, Collections.singletonList("unit")));
        StubAds.serve(new AppOpenAd());

        // Later starts: the short splash (position 1002), which moves on after at most 8 seconds.
        Intent next = launch(9);
        assertEquals(List.of("1002:" + AdCore.EventType.LOADED, "1002:" + AdCore.EventType.SHOW,
                "1002:" + AdCore.EventType.CLOSE), recorder.events);
        assertNotNull(next);
    }
}
