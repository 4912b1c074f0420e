package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.video.master.R;
import com.video.master.abtest.ABTest;
import com.video.master.abtest.TestUser;
import com.video.master.application.AppCore;
import com.video.master.function.advance.main.FunctionAdvanceActivity;
import com.video.master.function.guide.VipIntroduce;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.joke.entry.FaceJokeEntranceActivity;
import com.video.master.function.joke.entry.FaceSwapEntranceActivity;
import com.video.master.function.setting.SettingActivity;
import com.video.master.function.superpower.SuperPowerStoreActivity;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** Each entry of home opens its screen, and the screen opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    @Test
    public void eachEntryOfHomeOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        HomeFunction2Activity home = HomeScreens.home().get();

        // the create cards, each the parent of its icon
        Intent edit = open(home, (View) home.findViewById(R.id.iv_home_edit).getParent(), VideoListFragmentActivity.class);
        assertEquals(1, edit.getIntExtra("go_through_entrance", 0));
        Intent templates = open(home, (View) home.findViewById(R.id.iv_home_slideshow).getParent(), VideoListFragmentActivity.class);
        assertEquals(9, templates.getIntExtra("go_through_entrance", 0));
        open(home, (View) home.findViewById(R.id.iv_home_camera).getParent(), MainActivity.class);
        open(home, (View) home.findViewById(R.id.iv_home_fxprese).getParent(), SuperPowerStoreActivity.class);
        // the toolbar
        open(home, home.findViewById(R.id.home_setting_img), SettingActivity.class);
        open(home, home.findViewById(R.id.home_subscribe_lottie), SubscribeBusinessActivity.class);
        // the cards below (the new card shows in the first week after install)
        open(home, home.findViewById(R.id.cardViewVip), VipIntroduce.class);
        open(home, home.findViewById(R.id.cardViewNew), FunctionAdvanceActivity.class);
        open(home, home.findViewById(R.id.cardViewPower), SuperPowerStoreActivity.class);
        open(home, home.findViewById(R.id.cardViewFunny), FaceJokeEntranceActivity.class);
        open(home, home.findViewById(R.id.cardViewFaceSwap), FaceSwapEntranceActivity.class);
    }

    /**
     * An install that A/B test user "a" fell to: home's create entries are its config layout's, each
     * a card of its own (none on another) with its word, and a finger's tap on each opens its screen.
     * A phone-sized screen, so the entries are on it.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void testUserAsCreateEntriesArePlacedAndEachOpensItsScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        String user = ABTest.getInstance().getUser();
        // what the app's start does with the test user that this install was given
        ABTest.getInstance().init(AppCore.getInstance().getPrefs(), TestUser.A, false);
        try {
            HomeFunction2Activity home = HomeScreens.home().get();
            View create = (View) home.findViewById(R.id.editing_layout).getParent();
            // the heading, the edit card and the four slots of an organic install's defaults
            assertEquals(Arrays.asList("Create", "Edit", "Glitch", "Templates", "Capture", "Music"), HomeScreens.texts(create));
            int[] entries = {R.id.editing_layout, R.id.zly_home_edit, R.id.zly_home_slideshow, R.id.zly_home_camera, R.id.zly_home_fxprese};
            for (int i = 0; i < entries.length; i++) {
                Rect place = HomeScreens.place(home.findViewById(entries[i]));
                assertFalse(place.isEmpty());
                for (int j = 0; j < i; j++) {
                    assertFalse(Rect.intersects(place, HomeScreens.place(home.findViewById(entries[j]))));
                }
            }

            HomeScreens.tap(home.findViewById(R.id.editing_layout));
            assertEquals(1, opened(home, VideoListFragmentActivity.class).getIntExtra("go_through_entrance", 0));
            HomeScreens.tap(home.findViewById(R.id.zly_home_edit));
            assertEquals(20, opened(home, VideoListFragmentActivity.class).getIntExtra("go_through_entrance", 0));
            HomeScreens.tap(home.findViewById(R.id.zly_home_slideshow));
            assertEquals(9, opened(home, VideoListFragmentActivity.class).getIntExtra("go_through_entrance", 0));
            HomeScreens.tap(home.findViewById(R.id.zly_home_camera));
            opened(home, MainActivity.class);
            HomeScreens.tap(home.findViewById(R.id.zly_home_fxprese));
            assertEquals(4, opened(home, VideoListFragmentActivity.class).getIntExtra("go_through_entrance", 0));
        } finally {
            ABTest.getInstance().init(AppCore.getInstance().getPrefs(), user, false);
        }
    }


    /** Taps the entry; the screen it starts is of the given class and opens without finishing. */
    private static Intent open(Activity home, View entry, Class<? extends Activity> screen) {
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        ShadowLooper.idleMainLooper();
        return opened(home, screen);
    }

    /** The screen that home started is of the given class and opens without finishing. */
    private static Intent opened(Activity home, Class<? extends Activity> screen) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertFalse(screen.getSimpleName(), HomeScreens.open(screen, next).get().isFinishing());
        return next;
    }
}
