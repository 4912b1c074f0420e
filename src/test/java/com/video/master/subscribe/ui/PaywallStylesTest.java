package com.video.master.subscribe.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.video.master.R;
import com.video.master.remote.abtest.bean.SubscribeStyleCfgBean;
import com.video.master.subscribe.SubscribeStyleManager;
import com.video.master.subscribe.data.SubscribeEntrance;
import com.video.master.subscribe.ui.home.SubscribeBusinessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each style that the A/B config may give the launcher paywall builds its page and plan panel.
 */
@RunWith(RobolectricTestRunner.class)
public class PaywallStylesTest {

    @Test
    public void eachStyleShowsItsPageAndPlans() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertStyle(0, false, "SubscribeChannelFragment2", "BottomPlan11Fragment");
        assertStyle(3, false, "ThanksGivingFragment", null);
        assertStyle(6, false, "SubscribeFragment6", null);
        assertStyle(7, false, "SubscribeChannelFragment", "BottomPlan7Fragment");
        assertStyle(8, false, "SubscribeChannelFragment", "BottomPlan8Fragment");
        assertStyle(9, false, "SubscribeChannelFragment", "BottomPlan9Fragment");
        assertStyle(15, false, "SubscribeChannelFragment2", "BottomPlan15Fragment");
        assertStyle(17, false, "SubscribeChannelFragment2", "BottomPlan11Fragment");
        assertStyle(20, false, "SubscribeChannelFragment2", "BottomPlan16Fragment");
        assertStyle(25, false, "SubscribeChannelFragment2", "BottomPlan25Fragment");
        assertStyle(26, false, "SubscribeStyle26Fragment", null);
        assertStyle(28, false, "SubscribeStyle28Fragment", null);
        assertStyle(28, true, "SubscribeAdvancedFragment", null);
    }

    private static void assertStyle(int plan, boolean advance, String page, String plans) {
        SubscribeStyleCfgBean style = new SubscribeStyleCfgBean().copyFrom(SubscribeStyleManager.INSTANCE.getStyleConfig());
        style.setPlan(plan);
        style.setAdvanceSwitch("1");
        style.setAdvanceProduct("12mon_3trial_5.99_69.99");
        SubscribeStyleManager.INSTANCE.applyTextDefaults(style);
        Intent intent = new Intent().putExtra("entrance", SubscribeEntrance.LAUNCHER)
                .putExtra("key_input_cfg_bean", style).putExtra("key_contains_advance_page", advance);
        FragmentManager fragments = Robolectric.buildActivity(SubscribeBusinessActivity.class, intent)
                .setup().get().getSupportFragmentManager();
        ShadowLooper.idleMainLooper();
        assertEquals("style " + plan, page, name(fragments.findFragmentById(R.id.subFragmentContainer)));
        if (plans != null) {
            assertEquals("style " + plan, plans, name(fragments.findFragmentById(R.id.bottomFrameLayout)));
        }
    }

    private static String name(Fragment fragment) {
        return fragment == null ? null : fragment.getClass().getSimpleName();
    }
}
