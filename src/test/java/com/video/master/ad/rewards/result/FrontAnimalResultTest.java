package com.video.master.ad.rewards.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.function.template.TemplateServers;
import com.video.master.function.template.entity.TemplateListData;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The animal result screen, as a collected front template opens it: it analyses, and each of its controls takes a finger's tap. */
@RunWith(RobolectricTestRunner.class)
public class FrontAnimalResultTest {

    @BeforeClass
    public static void startServers() throws Exception {
        TemplateServers.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        TemplateServers.stop();
    }

    @After
    public void forgetSetting() {
        System.clearProperty("template.resource_base_url");
    }

    @Test
    public void saveEditCloseAndChangePhotoEachTakeAFingersTap() throws Exception {
        Activity result = FrontResults.open(3);
        assertEquals(FrontAnimalResultActivity.class, result.getClass());
        // No animal yet (the face server is out of reach): the analysing line shows.
        TextView analysing = result.findViewById(R.id.tv_animal_loading);
        assertEquals(View.VISIBLE, analysing.getVisibility());
        assertEquals(result.getString(R.string.analyzing_and_matching), analysing.getText().toString());

        Intent album = FrontResults.tapEachControl(result, 3);
        // the animal template's files are where the front templates' setting points
        TemplateListData animal = album.getParcelableExtra("key_template_list_data");
        assertTrue(animal.getResourceZipUrl().startsWith(System.getProperty("template.resource_base_url") + "/"));
    }
}
