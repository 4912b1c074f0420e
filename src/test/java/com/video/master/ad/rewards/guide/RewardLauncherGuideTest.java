package com.video.master.ad.rewards.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.master.R;
import com.video.master.application.AdRouteBridge;
import com.video.master.reward.RewardState;
import com.video.master.reward.unlock.OpenAdModules;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The daily unlock: the guide (entrance 1, as home's floating entry opens it) unlocks everything for today after a reward ad. */
@RunWith(RobolectricTestRunner.class)
public class RewardLauncherGuideTest {

    @After
    public void tearDown() {
        AdSdkApi.clearModules();
        StubAds.clear();
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
    }

    @Test
    public void onlyARewardAdWatchedToItsEndUnlocksTheWholeDay() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardLauncherGuideActivity.class)
                .putExtra("key_entrance", 1);
        // Not made visible: on screen its button pulses for as long as it shows, which the test's
        // looper would run without end.
        RewardLauncherGuideActivity guide = Robolectric.buildActivity(RewardLauncherGuideActivity.class, intent)
                .create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();

        // No ad: a failure toast, no reward.
        guide.findViewById(R.id.btn_get_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(guide.getString(R.string.reward_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(RewardState.INSTANCE.hasRewardToday());

        // The daily module (10159) with a Google rewarded source and an ad.
        AdSdkApi.serveModule(10159, new BaseModuleDataItemBean(10159, 8, 4, Collections.singletonList("unit")));
        StubAds.serve(new RewardedAd());
        guide.findViewById(R.id.btn_get_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(RewardState.INSTANCE.hasRewardToday());
        assertEquals(guide.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());
    }
}
