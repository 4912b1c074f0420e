package com.video.master.splashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdSdkInit;

import com.airbnb.lottie.LottieTask;
import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.video.adsdk.config.AdConfigBean;
import com.video.adsdk.config.AdConfigManager;
import com.video.adsdk.engine.AdCore;
import com.video.adsdk.engine.AdEvent;
import com.video.master.application.AdRouteBridge;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.function.ActivityLifecycleTracker;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/** Splash ads: the launcher (the manifest's MAIN/LAUNCHER) asks SplashAdManager for one, then moves on; a return to the app may show one. */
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
    private final Executor lottieExecutor = LottieTask.EXECUTOR;

    @Before
    public void setUp() {
        // The app starts its ad SDKs once a process; each test has an application of its own.
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
        EventBusHelper.register(recorder);
        // The splash animation is parsed on Lottie's worker; here on the test's own thread, so
        // that it is ready when the looper runs.
        LottieTask.EXECUTOR = Runnable::run;
        // After the splash an updating user goes straight on to the subscribe page; a new user's
        // next screen waits for the A/B configs, whose answers an earlier test's looper may have
        // dropped in this shared process.
        AppCore.getInstance().getPrefs().saveBooleanNow("key_is_update_user", true);
    }

    @After
    public void tearDown() {
        AppCore.getInstance().getPrefs().saveBooleanNow("key_is_update_user", false);
        LottieTask.EXECUTOR = lottieExecutor;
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

    @Test
    public void onReturnTheAppOpenAdShowsOnlyAfterTheHotSplashGap() {
        AdConfigBean config = new AdConfigBean();
        config.setAdSwitch("1");
        config.setAdInterval(3);
        config.setVirtualId("9433");
        AdConfigManager.INSTANCE.setConfigs(Collections.singletonList(config));
        AdSdkApi.serveModule(9433, new BaseModuleDataItemBean(9433, 8, 8, Collections.singletonList("unit")));
        StubAds.serve(new AppOpenAd());
        // Screens of earlier tests in this process never stopped: the app counts as in front.
        ActivityLifecycleTracker.INSTANCE.getStartedActivityNames().clear();
        ActivityController<AppCompatActivity> page = Robolectric.buildActivity(AppCompatActivity.class).setup();

        // Back at once: the ad (1003) is loaded while away but kept back.
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        page.restart().resume();
        assertEquals(List.of("1003:" + AdCore.EventType.LOADED), recorder.events);

        // Back four minutes after leaving (the app's clock is the machine's, so the leaving time
        // is moved back), beyond the three-minute gap: it shows.
        page.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        SpUtils.putLong("key_background_time", System.currentTimeMillis() - Duration.ofMinutes(4).toMillis());
        page.restart().resume();
        assertEquals(List.of("1003:" + AdCore.EventType.LOADED, "1003:" + AdCore.EventType.LOADED,
                "1003:" + AdCore.EventType.SHOW, "1003:" + AdCore.EventType.CLOSE), recorder.events);
    }
}
