package com.video.master.function.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.abtest.parser.PraiseConfigParser;
import com.video.master.application.AppCore;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.rate.PopRateConsultant;
import com.video.master.function.rate.RateUsDialog;
import com.video.master.function.setting.feedback.FeedbackActivity;
import com.video.master.language.activity.LanguageSettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/** Settings, the rate prompt after an export, feedback and the watermark text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndRatingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLanguageRowOpensTheLanguageScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.function_setting_list);
        shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("Language", ((TextView) list.getChildAt(1).findViewById(R.id.item_function_setting_title)).getText().toString());

        list.getChildAt(1).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageSettingActivity.class.getName(), next.getComponent().getClassName());
        ListView languages = Robolectric.buildActivity(LanguageSettingActivity.class, next).setup().get()
                .findViewById(R.id.lv_language_listView);
        assertTrue(languages.getAdapter().getCount() > 1);
    }

    @Test
    public void afterAnExportWithTheSwitchOnHomeAsksForARatingAndFeedbackIsSent() throws Exception {
        // The A/B answer switches the guide on (praise_switch 2), as AbTestService2 saves it.
        new PraiseConfigParser().parse(new JSONObject("{\"praise_switch\":2}")).persistSwitch();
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

    @Test
    public void theWatermarkTextIsSaved() {
        WaterPrintSetActivity screen = Robolectric.buildActivity(WaterPrintSetActivity.class,
                WaterPrintSetActivity.createIntent(app)).setup().get();
        ((EditText) screen.findViewById(R.id.activity_watermark_input)).setText("Made by Ana");
        screen.findViewById(R.id.activity_watermark_confirm_btn).performClick();
        assertEquals("Made by Ana", AppCore.getInstance().getPrefs().getString("watermark_content", ""));
        assertTrue(screen.isFinishing());
    }
}
