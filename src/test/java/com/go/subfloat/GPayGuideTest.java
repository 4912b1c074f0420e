/*
 * Sets up GPayGuideManager with a config that answers yes to every check, names the plain Activity
 * class as its target and keeps the guide index it is given. After a target activity is set up,
 * taking ProxyBillingActivity with a BUY_INTENT extra through create, start, resume and pause is
 * expected to start GPayGuideActivity once and set index 1. A second opening of the sheet starts
 * no guide. guidesStarted drains the started-activity queue, so each count covers only what
 * happened since the last call.
 */
package com.go.subfloat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;

import com.android.billingclient.api.ProxyBillingActivity;


import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The payment guide shows over the Play purchase sheet of a paywall opened from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GPayGuideTest {

    @Test
    public void guideShowsOnceWhenTheBillingSheetOpensFromTheTarget() {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous config write back the index passed to
        // setGuideIndex.
        final int[] shownIndex = {0};
        GPayGuideManager.Companion.getInstance().initialize(app, new GuideConfig() {
            @Override public boolean isNewUser() { return true; }
            @Override public boolean isAbOpen() { return true; }
            @Override public boolean isBuyUser() { return true; }
            @Override public String getTargetActivityName() { return Activity.class.getName(); }
            @Override public boolean shouldShowOn(Activity activity) { return true; }
            @Override public float getDelaySeconds() { return 3.5f; }
            @Override public Resources getResources() { return null; }
            @Override public void setGuideIndex(int index) { shownIndex[0] = index; }
        });
        // The plain Activity matches getTargetActivityName, so the billing sheet counts as opened
        // from the target.
        Robolectric.buildActivity(Activity.class).setup();
        openAndPauseBillingSheet(app);
        assertEquals(1, guidesStarted(app));
        assertEquals(1, shownIndex[0]);

        openAndPauseBillingSheet(app);
        assertEquals(0, guidesStarted(app));
    }

    private static void openAndPauseBillingSheet(Application app) {
        // ProxyBillingActivity takes a PendingIntent from the BUY_INTENT extra; here it wraps an
        // empty intent.
        PendingIntent buy = PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Intent intent = new Intent(app, ProxyBillingActivity.class).putExtra("BUY_INTENT", buy);
        Robolectric.buildActivity(ProxyBillingActivity.class, intent).create().start().resume().pause();
        // Running 600 ms of main-looper time lets tasks posted with delays up to that long run
        // before the count is taken.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    private static int guidesStarted(Application app) {
        int count = 0;
        Intent started;
        // Every started intent is taken off the queue, guide or not, so a later call starts
        // counting from empty.
        while ((started = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null
                    && GPayGuideActivity.class.getName().equals(started.getComponent().getClassName())) {
                count++;
            }
        }
        return count;
    }
}
