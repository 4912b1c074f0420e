package com.video.master.function.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.video.master.R;
import com.video.master.abtest.parser.PraiseConfigParser;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The rate prompt after an export, and its feedback path. The A/B switch is saved in AppCore's
 * preferences, which the process makes once, for its first Application: a package of no classes to
 * instrument gives this test a sandbox (a process) of its own, so that its Application is that one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.video.master.function.rate.prompt")
public class RatePromptTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void afterAnExportWithTheSwitchOnHomeAsksForARatingAndFeedbackIsSent() throws Exception {
        // The A/B answer switches the guide on (praise_switch 2), as AbTestService2 saves it.
        new PraiseConfigParser().parse(new JSONObject("{\"praise_switch\":2}")).persistSwitch();
        // the save ends on the app's worker thread
        for (int i = 0; i < 500 && !SpUtils.getBoolean("key_gp_rate_lock_ab_switch", false); i++) {
            Thread.sleep(10);
        }
        // The export's done button (VideoEditShareActivity.recordShareCount) marks the export.
        PopRateConsultant.getInstance().setFromComposeDone(true);

        HomeScreens.home();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(rate), rate instanceof RateUsDialog);
        // "Not now", then yes to telling us more: the feedback screen
        rate.findViewById(R.id.dialog_rate_us_usa_no_btn).performClick();
        rate.findViewById(R.id.dialog_rate_us_usa_yes_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !FeedbackActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        FeedbackActivity feedback = HomeScreens.open(FeedbackActivity.class, next).get();

        // The category menu opens (its arrow turns over) and the message is required.
        feedback.findViewById(R.id.feedback_menu).performClick();
        ShadowLooper.idleMainLooper();
        feedback.findViewById(R.id.feedback_confirm).performClick();
        assertEquals(app.getString(R.string.no_contain_setting_feedback), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("The export was too dark");
        feedback.findViewById(R.id.feedback_confirm).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The export was too dark"));
        assertTrue(feedback.isFinishing());
    }
}
