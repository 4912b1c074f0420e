/*
 * Opens settings screens under Robolectric and checks what they do: the settings list's second row
 * starts the language screen, whose list has more than one language. The watermark screen saves
 * its text under watermark_content in the app's preferences on confirm and finishes. The
 * keyboard's done action leaves the screen open and the text as typed.
 */
package com.video.master.function.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.edit.WaterPrintSetActivity;
import com.video.master.language.activity.LanguageSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Settings: the language row and the watermark text. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLanguageRowOpensTheLanguageScreen() {
        // setup() takes the activity through create, start, resume and visible.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.function_setting_list);
        // Makes the ListView create its row views, which it doesn't do without a layout pass;
        // without this getChildCount() would be 0.
        shadowOf(list).populateItems();
        // Two rows, with the language row at index 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Language", ((TextView) list.getChildAt(1).findViewById(R.id.item_function_setting_title)).getText().toString());

        list.getChildAt(1).performClick();
        // Read from the application's shadow rather than the activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LanguageSettingActivity.class.getName(), next.getComponent().getClassName());
        // The language screen is built from the recorded Intent, so it sees whatever extras the
        // row put in it.
        ListView languages = Robolectric.buildActivity(LanguageSettingActivity.class, next).setup().get()
                .findViewById(R.id.lv_language_listView);
        assertTrue(languages.getAdapter().getCount() > 1);
    }

    @Test
    public void theWatermarkTextIsSaved() {
        WaterPrintSetActivity screen = Robolectric.buildActivity(WaterPrintSetActivity.class,
                WaterPrintSetActivity.createIntent(app)).setup().get();
        ((EditText) screen.findViewById(R.id.activity_watermark_input)).setText("Made by Ana");
        screen.findViewById(R.id.activity_watermark_confirm_btn).performClick();
        // Read with a default of "", so a value that was never saved fails the comparison instead
        // of giving null.
        assertEquals("Made by Ana", AppCore.getInstance().getPrefs().getString("watermark_content", ""));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theKeyboardsDoneKeyLeavesTheWatermarkScreenOpen() {
        WaterPrintSetActivity screen = Robolectric.buildActivity(WaterPrintSetActivity.class,
                WaterPrintSetActivity.createIntent(app)).setup().get();
        EditText input = screen.findViewById(R.id.activity_watermark_input);
        input.setText("Made by Ana");
        // Calls the editor action directly, as the keyboard's done key would.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Made by Ana", input.getText().toString());
        // The text stays and the activity isn't finishing.
        assertTrue(!screen.isFinishing());
    }
}
