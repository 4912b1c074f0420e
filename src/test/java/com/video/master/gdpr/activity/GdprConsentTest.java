/*
 * Tests the GDPR consent screen and the revoke screens (usage, then confirm-delete) under
 * Robolectric. Their delays run on RxJava's computation scheduler, which the test swaps for a
 * TestScheduler. The pass helper moves that clock and drains the main looper on both sides, so a
 * step's delayed outcome can be checked at an exact time. Result codes, the toast, the view yt's
 * visibility and the stored consent flag are checked after each stage.
 */
package com.video.master.gdpr.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.video.master.R;
import com.video.master.gdpr.GdprUtils;
import com.video.master.preference.PreferenceStore;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The consent screen and the revoke screens (usage, then confirm-delete). */
@RunWith(RobolectricTestRunner.class)
public class GdprConsentTest {

    /** The consent steps wait on Rx's clock: the test moves it. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Every Schedulers.computation() call gets the test clock, so timed Rx work fires only
        // when pass advances it.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void tearDown() {
        // Restores the real schedulers so later tests do not inherit the frozen clock.
        RxJavaPlugins.reset();
    }

    /**
     * The first idle runs work that a click posted, so its timers get scheduled. Advancing the
     * clock then fires the timers that are due, and the second idle runs what they posted back to
     * the main thread. pass(0) fires only what is due now.
     */
    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void agreeingRecordsConsentAndClosesWithResultOne() {
        SplashConfirmActivity confirm = Robolectric.buildActivity(SplashConfirmActivity.class).setup().get();
        // Clicks the agree button, ar6.
        click(confirm, R.id.ar6);
        pass(0);
        // The view yt shows during the wait, and the screen stays open until the clock has moved.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.yt).getVisibility());
        assertFalse(confirm.isFinishing());

        // After 2000 ms the screen closes with result 1 and the consent flag is stored.
        pass(2000);
        assertTrue(confirm.isFinishing());
        assertEquals(1, shadowOf(confirm).getResultCode());
        assertTrue(GdprUtils.isUserAgreeGDPR());
        // Reads the flag straight from the named preferences to check that it was written there,
        // not only held in memory.
        assertTrue(PreferenceStore.openNamed(GdprUtils.SHARED_NAME).getBoolean(GdprUtils.SHARED_KEY, false));
    }

    @Test
    public void deletingDataOfflineFailsWithTheNetworkHintAndCancelClosesBothScreens() {
        GdprPermissionUsageActivity usage = Robolectric.buildActivity(GdprPermissionUsageActivity.class).setup().get();
        click(usage, R.id.ar0);
        // The usage screen starts the confirm screen for a result; its intent is reused so the
        // confirm screen gets the same extras.
        Intent next = shadowOf(usage).getNextStartedActivityForResult().intent;
        GdprPermissionConfirmActivity confirm =
                Robolectric.buildActivity(GdprPermissionConfirmActivity.class, next).setup().get();

        click(confirm, R.id.ar8);
        pass(0);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.yt).getVisibility());
        // The consent server is out of reach: the deletion fails and the screen stays.
        pass(1000);
        assertEquals("Please try again in good network condition", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, confirm.findViewById(R.id.yt).getVisibility());
        assertFalse(confirm.isFinishing());

        click(confirm, R.id.ar6);
        // Cancel (ar6) sets result 2 and does not wait on the clock.
        assertEquals(2, shadowOf(confirm).getResultCode());
        // Robolectric does not deliver results itself. Passing the same intent lets the shadow
        // match it to the request code.
        shadowOf(usage).receiveResult(next, 2, null);
        assertTrue(usage.isFinishing());
    }
}
