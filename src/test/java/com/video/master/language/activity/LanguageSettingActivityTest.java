/*
 * Tests that a click on a language row in the settings screen changes the app language and the
 * locale of the screen's resources. It then checks that the redrawn list marks the picked row with
 * the selection colour, and finally puts the language back.
 */
package com.video.master.language.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.language.LanguageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageSettingActivityTest {

    /**
     * populateItems makes Robolectric lay out the list's rows. Only the rows that were created are
     * searched, and a name that is not found fails the test.
     */
    private static View rowOf(ListView list, String name) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.language_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aPickedLanguageIsWhatTheAppsResourcesFollow() {
        ActivityController<LanguageSettingActivity> controller = Robolectric.buildActivity(LanguageSettingActivity.class).setup();
        LanguageSettingActivity screen = controller.get();
        LanguageHelper languages = AppCore.getInstance().getLanguageManager();
        String before = languages.getAppLanguage();
        // A language other than the current one is picked, so the click is always a real change.
        String picked = before.equals("de") ? "fr" : "de";
        ListView list = screen.findViewById(R.id.lv_language_listView);

        View row = rowOf(list, languages.findLanguage(picked).getName());
        row.performClick();
        // Runs the work that the click posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new Locale(picked), screen.getResources().getConfiguration().getLocales().get(0));
        assertEquals(picked, languages.getAppLanguage());
        // the list is shown again with the pick marked
        TextView name = rowOf(list, languages.findLanguage(picked).getName()).findViewById(R.id.language_name);
        // The picked row is drawn in the selection colour.
        assertEquals(screen.getColor(R.color.edit_ratio_select), name.getCurrentTextColor());

        // The language manager comes from the app-wide AppCore, so the old language is put back
        // for the tests that follow.
        languages.applyLanguage(before, true);
        controller.pause().stop().destroy();
    }
}
