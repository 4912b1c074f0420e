/*
 * Checks the front-paywall decision and what follows it. With the style enabled, startup priority
 * 1 shows nothing and priority 2 shows the paywall once, a repeat call returning false and
 * starting nothing. The started intent is then built into SubscribeBusinessActivity, whose back
 * key opens the exit dialog instead of finishing, and whose exit-deal button leads to a
 * SubscribeFailDialog. The style fields and the key_show_front_subscribe flag are shared state,
 * restored in finally so that later tests can be shown the front paywall again.
 */
package com.video.master.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.subscribe.SubscribeStyleManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The front paywall after a template result: shown once when the A/B config asks, and closing it offers the exit deal. */
@RunWith(RobolectricTestRunner.class)
public class FrontPaywallTest {

    @Test
    public void frontPaywallShowsOnceAndClosingItOffersTheExitDealWhichFailsToBuy() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity result = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeStyleCfgBean style = SubscribeStyleManager.INSTANCE.getStyleConfig();
        String priority = style.getStartupPriority();
        boolean enabled = style.getEnable();
        try {
            style.setEnable(true);
            style.setStartupPriority("1");
            assertFalse(SubscribeActivity.Companion.showFrontSubscribeIfNeeded(result, false));
            style.setStartupPriority("2");
            assertTrue(SubscribeActivity.Companion.showFrontSubscribeIfNeeded(result, false));
            // A second call at the same priority is refused; the assertNull below confirms it
            // started nothing.
            assertFalse(SubscribeActivity.Companion.showFrontSubscribeIfNeeded(result, false));
            Intent started = Shadows.shadowOf(result).getNextStartedActivity();
            assertEquals(SubscribeEntrance.LAUNCHER, started.getSerializableExtra("entrance"));
            assertNull(Shadows.shadowOf(result).getNextStartedActivity());

            SubscribeBusinessActivity paywall = Robolectric.buildActivity(SubscribeBusinessActivity.class, started)
                    .setup().get();
            ShadowLooper.idleMainLooper();
            // The back key goes straight to onKeyDown; the idle after it lets the exit dialog
            // fragment be added.
            paywall.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            ShadowLooper.idleMainLooper();
            assertFalse(paywall.isFinishing());
            SubscribeExitDialog exit = (SubscribeExitDialog) paywall.getSupportFragmentManager()
                    .findFragmentByTag("SubExitDialog");
            // requireView throws if the dialog has no view yet, which the idle above prevents.
            exit.requireView().findViewById(R.id.buttonFreeTrial).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog() instanceof SubscribeFailDialog);
        } finally {
            style.setStartupPriority(priority);
            style.setEnable(enabled);
            AppCore.getInstance().getPrefs().saveBooleanNow("key_show_front_subscribe", false);
        }
    }
}
