package com.video.master.subscribe.opp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.provider.Settings;

import com.video.master.R;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.opp.ui.SubscribeOppActivity;
import com.video.master.subscribe.opp.ui.christmas.SubscribeChristmasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The save screen's subscribe pages (plain and Christmas) open on the saved video; buying fails and the page stays. */
@RunWith(RobolectricTestRunner.class)
public class SaveThenSubscribeTest {

    @Test
    public void bothPagesOpenOnTheVideoAndAFailedPurchaseKeepsThePage() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Activity saveScreen = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeOppActivity.Launcher.launch(saveScreen, "/sdcard/saved.mp4", "");
        ShadowActivity.IntentForResult opp = Shadows.shadowOf(saveScreen).getNextStartedActivityForResult();
        SubscribeChristmasActivity.Companion.start(saveScreen, "/sdcard/saved.mp4", "");
        ShadowActivity.IntentForResult christmas = Shadows.shadowOf(saveScreen).getNextStartedActivityForResult();
        assertEquals(100, opp.requestCode);
        assertEquals(200, christmas.requestCode);

        buyAndStay(Robolectric.buildActivity(SubscribeOppActivity.class, opp.intent).setup().get());
        buyAndStay(Robolectric.buildActivity(SubscribeChristmasActivity.class, christmas.intent).setup().get());
    }

    private static void buyAndStay(SubscribeOppActivity page) {
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.subOppGoToSub).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertFalse(PayManager.isPurchased());
    }
}
