package com.video.master.function.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.video.master.R;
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
import org.robolectric.shadows.ShadowLooper;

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

    /** Taps the entry; the screen it starts is of the given class and opens without finishing. */
    private static Intent open(Activity home, View entry, Class<? extends Activity> screen) {
        assertEquals(View.VISIBLE, entry.getVisibility());
        entry.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertFalse(screen.getSimpleName(), HomeScreens.open(screen, next).get().isFinishing());
        return next;
    }
}
