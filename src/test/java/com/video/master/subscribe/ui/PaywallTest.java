/*
 * Drives the subscription paywall under Robolectric, opening it as the video-save flow does and
 * working down to the plan fragment, which sits inside the style fragment. The shared helper
 * openFromTheSaveDialog hands each test that plan fragment. Each test clicks the plan's continue
 * button. Without a debug billing config the click must end in SubscribeFailDialog with nothing
 * purchased. With PayFacade's debug config set it must end in SubscribeSuccessDialog with
 * PayManager reporting a purchase. That config is process-wide, so the second test clears it in
 * finally to keep it from leaking into other tests.
 */
package com.video.master.subscribe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.library.gppay.PayFacade;
import com.library.gppay.bean.GpPurchaseDebug;
import com.library.gppay.bean.PurchaseState;
import com.video.master.R;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;
import com.video.master.subscribe.ui.home.bottom.BottomPlan24Fragment;
import com.video.master.subscribe.ui.home.fragment.SubscribeChannelFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A paywall opened from the save dialog shows its style and plans; its plan button buys through billing. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Test
    public void saveEntranceOpensThePlansAndBuyingFailsToTheFailDialog() {
        Fragment plans = openFromTheSaveDialog();
        // Plans priced from their SKU names (week_9.99 and 1mon_2_sub) while Play has told no price.
        assertEquals("USD 9.99 / week", text(plans, R.id.monthFirstLine));
        assertTrue(text(plans, R.id.yearSecondLine).contains("/ month"));

        // The click starts a purchase, and the resulting dialog is shown through work posted to
        // the main looper, which the next line runs.
        plans.requireView().findViewById(R.id.continueView).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SubscribeFailDialog);
        assertFalse(PayManager.isPurchased());
    }

    @Test
    public void aPlanPaidThroughTheTestsOwnBillingShowsTheSuccessDialog() throws Exception {
        // The debug config makes PayFacade answer the purchase without Play. Resetting it to null
        // in finally matters because it is global and would change every later billing test.
        PayFacade.setDebugConfig(new GpPurchaseDebug(PurchaseState.NotPurchase, 0L, true));
        try {
            openFromTheSaveDialog().requireView().findViewById(R.id.continueView).performClick();
            // Waits up to 500 rounds of 10 ms, about five seconds, in real time, running
            // main-looper work each round so a posted success dialog can appear. It stops early
            // once that dialog is the latest one.
            for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof SubscribeSuccessDialog); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(ShadowDialog.getLatestDialog() instanceof SubscribeSuccessDialog);
            assertTrue(PayManager.isPurchased());
        } finally {
            PayFacade.setDebugConfig(null);
        }
    }

    /**
     * Opens the paywall for the VIDEO_SAVE entrance and returns its plan fragment, failing if any
     * activity or fragment on the way is not of the expected type.
     */
    private static Fragment openFromTheSaveDialog() {
        // A device always has an Android id; the paywall's statistics carry it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The caller activity only records the intent that start sends, and the shadow hands that
        // intent back without launching anything.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeActivity.start(caller, SubscribeEntrance.VIDEO_SAVE);
        Intent started = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(SubscribeBusinessActivity.class.getName(), started.getComponent().getClassName());

        // The paywall is built from the recorded intent so that it sees the same extras, including
        // the entrance, that a real launch would deliver.
        SubscribeBusinessActivity paywall = Robolectric.buildActivity(SubscribeBusinessActivity.class, started)
                .setup().get();
        // Fragment transactions run on the main looper, so they must be idled through before the
        // containers are searched.
        ShadowLooper.idleMainLooper();
        Fragment style = paywall.getSupportFragmentManager().findFragmentById(R.id.subFragmentContainer);
        assertTrue(style instanceof SubscribeChannelFragment2);
        // The plan fragment is a child of the style fragment, so it is looked up in that
        // fragment's own manager and not in the activity's.
        Fragment plans = style.getChildFragmentManager().findFragmentById(R.id.bottomFrameLayout);
        assertTrue(plans instanceof BottomPlan24Fragment);
        return plans;
    }

    /**
     * Reads the current text of a TextView inside the fragment, and fails with a
     * ClassCastException if the id names some other view type.
     */
    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }
}
