/*
 * Launches both save-screen subscribe pages from a plain host activity, reads back the intents
 * they started for result, and builds each page from its intent. The plain page is checked for no
 * text reading as an id name, for the A/B answer's words, and for a preview with height. It is
 * also checked that a buy tap leaves it open and unpaid and a back tap finishes it; the Christmas
 * page gets only the buy check. The w360dp-h740dp qualifiers give the pages a phone-sized screen,
 * so their views get nonzero sizes.
 */
package com.video.master.subscribe.opp;

import static com.video.master.subscribe.ui.PaywallStylesTest.noIdNames;
import static com.video.master.subscribe.ui.PaywallStylesTest.shown;
import static com.video.master.function.home.HomeScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.remote.abtest.bean.SubscribeOppCfgBean;
import com.video.master.subscribe.PayManager;
import com.video.master.subscribe.opp.ui.SubscribeOppActivity;
import com.video.master.subscribe.opp.ui.christmas.SubscribeChristmasActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The save screen's subscribe pages (plain and Christmas) open on the saved video; buying fails and
 * the page stays. The plain page shows the A/B answer's words, its preview and its controls, which
 * a finger's tap reaches; its back leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SaveThenSubscribeTest {

    @Test
    public void bothPagesOpenOnTheVideoAndAFailedPurchaseKeepsThePage() throws Exception {
        // Sets the Android id before any page is built.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // A short video written under the cache's media dir gives both pages a real saved file to
        // open.
        String saved = EditMedia.video(new File(RuntimeEnvironment.getApplication().getCacheDir(), "media"),
                "saved.mp4", 2).getAbsolutePath();
        Activity saveScreen = Robolectric.buildActivity(Activity.class).setup().get();
        SubscribeOppActivity.Launcher.launch(saveScreen, saved, "");
        // Each launch is read back straight away, so the next launch's intent cannot be taken for
        // it.
        ShadowActivity.IntentForResult opp = Shadows.shadowOf(saveScreen).getNextStartedActivityForResult();
        SubscribeChristmasActivity.Companion.start(saveScreen, saved, "");
        ShadowActivity.IntentForResult christmas = Shadows.shadowOf(saveScreen).getNextStartedActivityForResult();
        // Request codes 100 and 200 tell the two pages' results apart.
        assertEquals(100, opp.requestCode);
        assertEquals(200, christmas.requestCode);

        SubscribeOppActivity page = Robolectric.buildActivity(SubscribeOppActivity.class, opp.intent).setup().get();
        ShadowLooper.idleMainLooper();
        noIdNames(page.getWindow().getDecorView());
        SubscribeOppCfgBean answer = SubscribeOppManager.INSTANCE.getCfgBean();
        // Each check is skipped when the A/B answer's field is empty, so the test holds whatever
        // the config returned.
        if (!answer.getButtonFirstDesc().isEmpty()) {
            assertEquals(answer.getButtonFirstDesc(), text(page, R.id.subscribeTips));
        }
        if (!answer.getSubscribeDesc().isEmpty()) {
            assertEquals(answer.getSubscribeDesc(), text(page, R.id.cancelSubOppTv));
        }
        assertTrue(page.findViewById(R.id.aspectFrameLayoutOpp).getHeight() > 0);
        // tap goes through shown first, so the control must be visible, sized and worded before it
        // is tapped.
        tap(shown(page.findViewById(R.id.subOppGoToSub)));
        assertFalse(page.isFinishing());
        assertFalse(PayManager.isPurchased());
        tap(shown(page.findViewById(R.id.subOppBack)));
        assertTrue(page.isFinishing());

        // A SubscribeChristmasActivity is passed where a SubscribeOppActivity is expected, so it
        // is a subclass of it.
        buyAndStay(Robolectric.buildActivity(SubscribeChristmasActivity.class, christmas.intent).setup().get());
    }

    private static void buyAndStay(SubscribeOppActivity page) {
        // Idles before and after the click, so the page's start-up work and the purchase attempt
        // both run before the checks.
        ShadowLooper.idleMainLooper();
        page.findViewById(R.id.subOppGoToSub).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(page.isFinishing());
        assertFalse(PayManager.isPurchased());
    }

    private static String text(Activity page, int id) {
        // Casts without a check: the id must name a TextView on the page.
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
