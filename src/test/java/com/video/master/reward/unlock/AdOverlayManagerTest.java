package com.video.master.reward.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.video.adsdk.engine.AdCacheManager;
import com.video.adsdk.view.AdDelegateView;
import com.video.master.application.EventBusHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The app-wide overlay (registered by WowApplication) shows a pending ad when its screen resumes. */
@RunWith(RobolectricTestRunner.class)
public class AdOverlayManagerTest {

    /** The screen that a pending ad waits for, as the home screen waits for the subscribe page's ad. */
    public static class Home extends AppCompatActivity {
    }

    private final OpenAdModules.Recorder recorder = new OpenAdModules.Recorder();

    @After
    public void tearDown() {
        EventBusHelper.unregister(recorder);
        OpenAdModules.reset();
    }

    @Test
    public void aPendingAdShowsOverItsScreenOnResumeAndLeavesWithItsClose() {
        OpenAdModules.serveStayPageAd();
        AdCacheManager.INSTANCE.loadOrUseCache(1004, null);
        shadowOf(Looper.getMainLooper()).idle();
        EventBusHelper.register(recorder);

        // As the subscribe page's exit does: the ad waits for the home screen.
        AdOverlayManager.INSTANCE.setPendingAd(Home.class.getName(), 1004);
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        assertEquals(0, recorder.events.size());

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        assertEquals(List.of("1004:SHOW", "1004:CLOSE"), recorder.events);
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            assertFalse(decor.getChildAt(i) instanceof AdDelegateView);
        }
        // The ad was used: nothing is left in the cache for the position.
        assertNull(AdCacheManager.INSTANCE.getCachedAd(1004));
    }
}
