/*
 * Checks how InfoFlowEntrance picks its entrance from the overlay permission, which Robolectric's
 * ShadowSettings switches, and from the stored entrance_mode setting. The first test shows the bar
 * entrance, taps it to start ProxyActivity, then takes the permission away to see get switch to
 * the toast entrance and the bar detach. The second test starts without the permission and shows
 * that the stored mode 1 turns the toast choice into the prompt entrance.
 */
package com.cs.bd.infoflow.sdk.core.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cs.bd.infoflow.sdk.core.activity.base.ProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class InfoFlowEntranceTest {

    @Test
    public void barFloatsOverAppsAndOpensTheInfoScreenWhenTapped() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        InfoFlowEntrance entrance = InfoFlowEntrance.get(app);
        // With overlays allowed and no stored mode, get returns the bar entrance.
        assertEquals(InfoFlowEntrance.BAR, entrance);

        EntranceImpl bar = entrance.getImpl(app);
        assertTrue(bar.show());
        // Idling runs the work posted to the main looper before the attachment is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getView().isAttached());

        bar.getView().performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), started.getComponent().getClassName());

        // The permission is taken back: the toast entrance takes over and the bar leaves the screen.
        ShadowSettings.setCanDrawOverlays(false);
        // Only after get is called again and the main looper idled is the bar expected to be
        // detached.
        assertEquals(InfoFlowEntrance.TOAST, InfoFlowEntrance.get(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bar.getView().isAttached());
    }

    @Test
    public void withoutOverlayPermissionTheSettingPicksPromptOrToast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(false);
        assertEquals(InfoFlowEntrance.TOAST, InfoFlowEntrance.get(app));

        // commit writes the mode before the next get reads it; with overlays not allowed, the
        // value 1 selects the prompt entrance.
        app.getSharedPreferences("infoflow_ad_settings", Context.MODE_PRIVATE).edit().putInt("entrance_mode", 1).commit();
        InfoFlowEntrance entrance = InfoFlowEntrance.get(app);
        assertEquals(InfoFlowEntrance.PROMPT, entrance);
        assertTrue(entrance.getImpl(app).show());
    }
}
