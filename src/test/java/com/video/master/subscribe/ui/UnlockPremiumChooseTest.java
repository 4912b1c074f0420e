/*
 * Follows the path from AdRewardHelper through the watermark unlock page to the paywall without
 * launching any real activity. At each step Robolectric's shadow reads the intent that the
 * previous activity started. The test checks that the subscribe row sends
 * SubscribeEntrance.VIDEO_WATER_MARK in the "entrance" extra to SubscribeBusinessActivity, and
 * that the unlock page finishes itself after handing off.
 */
package com.video.master.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.video.master.R;
import com.video.master.ad.view.AdRewardHelper;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The watermark's unlock page, opened by AdRewardHelper, sends its "subscribe" choice to the paywall. */
@RunWith(RobolectricTestRunner.class)
public class UnlockPremiumChooseTest {

    @Test
    public void subscribeChoiceOpensThePaywallForTheWatermark() {
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        AdRewardHelper.openUnlockPage(editor);
        Intent unlock = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(UnlockPremiumChooseActivity.class.getName(), unlock.getComponent().getClassName());

        // The page is built from the recorded intent so it receives whatever extras AdRewardHelper
        // put there.
        UnlockPremiumChooseActivity page = Robolectric.buildActivity(UnlockPremiumChooseActivity.class, unlock)
                .setup().get();
        page.findViewById(R.id.rl_unlock_with_subscribe).performClick();
        Intent paywall = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SubscribeBusinessActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals(SubscribeEntrance.VIDEO_WATER_MARK, paywall.getSerializableExtra("entrance"));
        // Once the paywall is started the unlock page closes, so backing out of the paywall does
        // not return to it.
        assertTrue(page.isFinishing());
    }
}
