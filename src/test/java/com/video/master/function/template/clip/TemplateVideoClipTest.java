/*
 * Checks that the clip page trims a 15-second video to a template's 10 seconds. A video made by
 * EditMedia is handed to TemplateVideoClipActivity through its start helper from a plain host
 * activity, and the intent that call records is replayed into a real clip activity. After the
 * progress strip has settled, the test taps Trim and reads the result intent. The chosen start and
 * end seconds and the cut file's measured duration are then checked against each other.
 */
package com.video.master.function.template.clip;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.edit.EditMedia;
import com.video.master.function.template.TemplateFiles;
import com.video.master.function.template.entity.TemplateListData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The clip page as the album opens it for a cartoon template and a video longer than 10 s. */
@RunWith(RobolectricTestRunner.class)
public class TemplateVideoClipTest {

    @Test
    public void aLongVideoIsCutToTheTemplatesLength() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = EditMedia.video(app.getCacheDir(), "long.mp4", 15);
        TemplateListData data = new TemplateListData();
        data.setModuleName("cartoon");
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        // 15000L matches the 15-second file made above, and 10L is the length that the tip below
        // reports as "10s".
        TemplateVideoClipActivity.Companion.start(album, video.getAbsolutePath(), 15000L, 0L, 10L, data);
        Intent intent = shadowOf(album).getNextStartedActivityForResult().intent;
        TemplateVideoClipActivity clip = Robolectric.buildActivity(TemplateVideoClipActivity.class, intent).setup().get();
        TemplateVideoClipProgressView strip = clip.findViewById(R.id.clip_view);
        // Waiting on the strip's end handle, rather than a fixed delay, keeps the asserts until
        // the page has fitted 10 s of 15 into the strip. That is 10/15 ≈ 0.67, which lands past
        // 0.6.
        runUntil(() -> strip.getEndProgress() > 0.6f);
        assertEquals(clip.getString(R.string.magic_select_tip) + " 10s",
                ((TextView) clip.findViewById(R.id.tv_cur_duration)).getText().toString());

        clip.findViewById(R.id.tv_trim).performClick();
        runUntil(clip::isFinishing);
        assertEquals(2042, shadowOf(clip).getResultCode());
        Intent result = shadowOf(clip).getResultIntent();
        // the first ten seconds are chosen (the page counts whole seconds)
        long start = result.getLongExtra("key_result_start_second", -1);
        long end = result.getLongExtra("key_result_end_second", -1);
        assertEquals(0L, start);
        // Either 9 or 10 is accepted, because counting whole seconds may round the end down.
        assertTrue(String.valueOf(end), end >= 9 && end <= 10);
        File cut = new File(result.getStringExtra("key_result_video_path"));
        // The cut's length is checked against end minus start, capped at 9.9, within 0.2. For
        // example, end 10 expects 9.7 to 10.1 seconds, and end 9 expects 8.8 to 9.2.
        assertEquals(Math.min(end - start, 9.9), TemplateFiles.duration(cut), 0.2);
    }
}
