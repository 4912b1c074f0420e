package com.video.master.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.video.master.buychannel.BuyChannelIntegrator;
import com.video.master.function.ActivityLifecycleTracker;
import com.video.master.language.activity.LanguageSettingActivity;
import com.video.master.language.resources.LocalizedResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;

/**
 * The main-process set-up runs once per process (WowApplication.initMainProcess), and AppCore's
 * ready step reaches the main looper from a worker thread. A package of no classes to instrument
 * gives this test a sandbox of its own, so that the start runs here, not in an earlier test whose
 * end dropped the ready step from the looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.application.start")
public class WowApplicationTest {

    @Test
    public void theMainProcessStartReadiesTheCoreAndFollowsTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof WowApplication);
        assertTrue(WowApplication.isMainProcess());
        assertTrue(app.getResources() instanceof LocalizedResources);

        // AppCore's background set-up ends in MainReadyEvent, on which FunctionInitManager starts the buy-channel SDK
        for (int i = 0; i < 500 && BuyChannelIntegrator.getInstance().getStartTime() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(AppCore.getInstance().isReady());
        assertTrue(BuyChannelIntegrator.getInstance().getStartTime() > 0);

        // the lifecycle tracker that the start registers follows each screen
        ActivityController<LanguageSettingActivity> screen = Robolectric.buildActivity(LanguageSettingActivity.class).setup();
        Set<String> started = ActivityLifecycleTracker.INSTANCE.getStartedActivityNames();
        assertTrue(started.contains(LanguageSettingActivity.class.getName()));
        screen.pause().stop().destroy();
        assertFalse(started.contains(LanguageSettingActivity.class.getName()));
    }
}
