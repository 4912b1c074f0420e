package com.video.master.ad.rewards.result;

import static com.video.master.function.template.TemplateFiles.runUntil;
import static com.video.master.function.home.HomeScreens.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.master.R;
import com.video.master.ad.rewards.guide.FrontCartoonFragment;
import com.video.master.application.AdRouteBridge;
import com.video.master.function.template.TemplateServers;
import com.video.master.function.template.editpage.module.GpuVideoPlayerView;
import com.video.master.reward.unlock.OpenAdModules;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The cartoon result screen, as a collected front template opens it: its style tiles and other controls take a finger's tap. */
@RunWith(RobolectricTestRunner.class)
public class FrontCartoonResultTest {

    @BeforeClass
    public static void startServers() throws Exception {
        TemplateServers.start();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        TemplateServers.stop();
    }

    @After
    public void tearDown() {
        AdSdkApi.clearModules();
        StubAds.clear();
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
        System.clearProperty("template.resource_base_url");
    }

    @Test
    public void aLockedStyleIsChosenOnlyAfterARewardAdShownToItsEnd() throws Exception {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        Activity result = FrontResults.open(2);
        int first = FrontCartoonFragment.Companion.getSelectedPosition();
        int locked = (first + 1) % 3;
        int[] options = {R.id.option_1_fl, R.id.option_2_fl, R.id.option_3_fl};
        int[] badges = {R.id.ad_1_vi, R.id.ad_2_vi, R.id.ad_3_vi};
        assertEquals(View.VISIBLE, result.findViewById(badges[locked]).getVisibility());

        // No ad: the style stays locked.
        tap(result.findViewById(options[locked]));
        assertEquals(first, FrontCartoonFragment.Companion.getSelectedPosition());
        assertEquals(View.VISIBLE, result.findViewById(badges[locked]).getVisibility());

        // The style-change reward module (11669) with a Google rewarded source and an ad.
        AdSdkApi.serveModule(11669, new BaseModuleDataItemBean(11669, 8, 4, Collections.singletonList("unit")));
        StubAds.serve(new RewardedAd());
        // the chosen style's template runs its workflow, through to its result in the player (else its
        // download or requests are still on their way as this class stops the servers, and their failure
        // reaches this screen, left open, in the next test)
        TemplateServers.colourizes();
        GpuVideoPlayerView player = result.findViewById(R.id.playerView);
        Object shown = ReflectionHelpers.getField(player.getVideoWrapper(), "filter");
        tap(result.findViewById(options[locked]));
        runUntil(() -> FrontCartoonFragment.Companion.getSelectedPosition() == locked
                && ReflectionHelpers.getField(player.getVideoWrapper(), "filter") != shown);
        assertEquals(View.GONE, result.findViewById(badges[locked]).getVisibility());
    }

    @Test
    public void saveEditCloseAndChangePhotoEachTakeAFingersTap() throws Exception {
        Activity result = FrontResults.open(2);
        assertEquals(FrontCartoonResultActivity.class, result.getClass());
        FrontResults.tapEachControl(result, 2);
    }
}
