package com.video.master.ad.rewards.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.video.master.R;
import com.video.master.function.template.editpage.TemplateEditActivity;
import com.video.master.function.template.entity.TemplateConst;
import com.video.master.function.template.entity.TemplateListData;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.utils.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

/** The animal result screen, as a collected front template opens it: it analyses, and "change photo" goes back to the album. */
@RunWith(RobolectricTestRunner.class)
public class FrontAnimalResultTest {

    @Test
    public void changingThePhotoReturnsToTheAlbumForTheAnimalFlow() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TemplateListData data = (TemplateListData) JsonUtils.fromJson(TemplateConst.INSTANCE.getFrontTemplateArr()[0], TemplateListData.class);
        ArrayList<String> photos = new ArrayList<>(Collections.singletonList("photo.jpg"));
        TemplateEditActivity.start(caller, data, photos, photos, null, null, false, false, true, 3);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(FrontAnimalResultActivity.class.getName(), next.getComponent().getClassName());
        FrontAnimalResultActivity result = Robolectric.buildActivity(FrontAnimalResultActivity.class, next)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No result yet (the face server is out of reach): the analysing line shows.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_animal_loading).getVisibility());

        result.findViewById(R.id.change_ly).performClick();
        Intent album = shadowOf(result).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(3, album.getIntExtra("key_front_entrance", 0));
        // the animal template's files are where the front templates' setting points (this machine by default)
        TemplateListData animal = album.getParcelableExtra("key_template_list_data");
        assertTrue(animal.getResourceZipUrl().startsWith(System.getProperty("template.resource_base_url", "http://127.0.0.1") + "/"));
        assertTrue(result.isFinishing());
    }
}
