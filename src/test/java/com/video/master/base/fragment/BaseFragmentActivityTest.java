package com.video.master.base.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.video.master.R;
import com.video.master.application.AppCore;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.language.LanguageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The base classes through the album picker, a BaseFragmentActivity whose list pages are BaseFragments. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    @Test
    public void listPagesReachThePickersControllerWhichScansTheDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<VideoListFragmentActivity> controller = Robolectric.buildActivity(VideoListFragmentActivity.class,
                VideoListFragmentActivity.buildDefaultIntent(app, "test")).setup();
        VideoListFragmentActivity picker = controller.get();

        // each page hands its lifecycle to the picker's controller, which starts the media scan when a page's
        // activity is created; the scan's answer (no media here) comes back to the pages through the controller
        View empty = null;
        for (int i = 0; i < 300 && empty == null; i++) {
            ShadowLooper.idleMainLooper();
            empty = picker.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.videolist_bottom_sheet_empty);
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());

        // a language switch reaches the open screen through BaseFragmentActivity, which shows its texts again
        TextView title = picker.findViewById(R.id.activity_video_list_title_tv);
        title.setText("");
        LanguageHelper languages = AppCore.getInstance().getLanguageManager();
        languages.applyLanguage(languages.getAppLanguage(), false);
        ShadowLooper.idleMainLooper();
        assertEquals(picker.getString(R.string.video_list_title_all), title.getText().toString());
        controller.pause().stop().destroy();
    }
}
