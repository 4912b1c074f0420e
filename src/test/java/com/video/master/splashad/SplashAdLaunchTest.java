package com.video.master.splashad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieTask;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.video.adsdk.engine.AdCore;
import com.video.master.application.AppCore;
import com.video.master.application.EventBusHelper;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.function.home.LauncherActivity;
import com.video.master.reward.unlock.OpenAdModules;
import com.video.master.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

/** Splash ads: the launcher (the manifest's MAIN/LAUNCHER) asks SplashAdManager for one, then moves on; a return to the app may show one. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdLaunchTest {

    private final OpenAdModules.Recorder recorder = new OpenAdModules.Recorder();
    private final Executor lottieExecutor = LottieTask.EXECUTOR;

    @Before
    public void setUp() {
        // The app starts its ad SDKs once a process; each test has an application of its own.
        OpenAdModules.reset();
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
        OpenAdModules.reset();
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
        OpenAdModules.serve(9431, 8, new AppOpenAd());

        // Later starts: the short splash (position 1002), which moves on after at most 8 seconds.
        Intent next = launch(9);
        assertEquals(List.of("1002:" + AdCore.EventType.LOADED, "1002:" + AdCore.EventType.SHOW,
                "1002:" + AdCore.EventType.CLOSE), recorder.events);
        assertNotNull(next);
    }

    @Test
    public void onReturnTheAppOpenAdShowsOnlyAfterTheHotSplashGap() {
        OpenAdModules.serve(9433, 8, new AppOpenAd(), 3);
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

    @Test
    public void aSecondScreenOfTheSameKindKeepsTheAppInFrontWhenTheFirstStops() {
        OpenAdModules.serve(9433, 8, new AppOpenAd());
        ActivityLifecycleTracker.INSTANCE.getStartedActivityNames().clear();
        SpUtils.putLong("key_background_time", 0);
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();

        // The same screen opens again over the first, which then stops beneath it: the app is in front.
        first.pause();
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        first.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), recorder.events);
        assertEquals(0, SpUtils.getLong("key_background_time", 0));
    }
}
