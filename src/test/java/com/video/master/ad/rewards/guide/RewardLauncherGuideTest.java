package com.video.master.ad.rewards.guide;

import static com.video.master.ad.view.ThemeRewardTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.master.R;
import com.video.master.application.AdRouteBridge;
import com.video.master.function.edit.player.ExoVideoPlayer;
import com.video.master.function.home.HomeScreens;
import com.video.master.function.home.home2.HomeFunction2Activity;
import com.video.master.function.videolist.VideoListFragmentActivity;
import com.video.master.gpuimage.GPUImageListener;
import com.video.master.reward.RewardState;
import com.video.master.reward.unlock.OpenAdModules;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

/**
 * The reward guide's screens: the daily unlock (entrance 1, as home's floating Free VIP opens it)
 * unlocks everything for today after a reward ad, and the next opening that day says so; the
 * preview that the launcher opens for an install from the animal channel (entrance 3).
 */
@RunWith(RobolectricTestRunner.class)
public class RewardLauncherGuideTest {

    @After
    public void tearDown() {
        AdSdkApi.clearModules();
        StubAds.clear();
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
    }

    /**
     * Home's Free VIP opens the guide: its card reads as what it offers, its button on the card
     * and No, thanks apart below it; a finger's tap on No, thanks leaves it with the result that home waits
     * for. (With the product's reward switch off, the app holds the button's ad load back.) A
     * phone-sized screen, as the card is.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void homesFreeVipOpensTheGuideThatReadsAsItsOfferAndNoThanksLeavesIt() throws Exception {
        HomeFunction2Activity home = HomeScreens.home().get();
        HomeScreens.tap(((RewardGuideFloatingLayout) home.findViewById(R.id.layout_reward)).getFloatingView());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RewardLauncherGuideActivity.class.getName(), intent.getComponent().getClassName());
        RewardLauncherGuideActivity guide = open(intent);

        // (the don't-show-again check stays hidden on the day's first showing)
        assertEquals(Arrays.asList("Watch a video for a free VIP day", "No, thanks"),
                HomeScreens.texts(guide.findViewById(R.id.subFragmentContainer)));
        View get = guide.findViewById(R.id.btn_get_layout);
        View cancel = guide.findViewById(R.id.tv_cancel);
        assertFalse(HomeScreens.place(get).isEmpty());
        assertFalse(HomeScreens.place(cancel).isEmpty());
        assertFalse(Rect.intersects(HomeScreens.place(get), HomeScreens.place(cancel)));

        HomeScreens.tap(cancel);
        runUntil(guide::isFinishing);
        assertEquals(1010, shadowOf(guide).getResultCode());
        assertFalse(RewardState.INSTANCE.hasRewardToday());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void onlyARewardAdWatchedToItsEndUnlocksTheWholeDay() throws Exception {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardLauncherGuideActivity.class)
                .putExtra("key_entrance", 1);
        RewardLauncherGuideActivity guide = open(intent);

        // No ad: a failure toast, no reward.
        HomeScreens.tap(guide.findViewById(R.id.btn_get_layout));
        runUntil(() -> guide.getString(R.string.reward_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(RewardState.INSTANCE.hasRewardToday());

        // The daily module (10159) with a Google rewarded source and an ad.
        AdSdkApi.serveModule(10159, new BaseModuleDataItemBean(10159, 8, 4, Collections.singletonList("unit")));
        StubAds.serve(new RewardedAd());
        HomeScreens.tap(guide.findViewById(R.id.btn_get_layout));
        runUntil(RewardState.INSTANCE::hasRewardToday);
        assertEquals(guide.getString(R.string.reward_success), ShadowToast.getTextOfLatestToast());

        // Opened again that day, the guide says the day is unlocked, and its button closes it.
        RewardLauncherGuideActivity next = open(intent);
        assertEquals(Arrays.asList("VIP is yours for today", "Come back tomorrow for another free day", "Got it"),
                HomeScreens.texts(next.findViewById(R.id.subFragmentContainer)));
        View ok = next.findViewById(R.id.btn_get_layout);
        assertFalse(HomeScreens.place(ok).isEmpty());
        assertFalse(Rect.intersects(HomeScreens.place(ok), HomeScreens.place(next.findViewById(R.id.tv_sub_title))));
        HomeScreens.tap(ok);
        runUntil(next::isFinishing);
        assertEquals(1010, shadowOf(next).getResultCode());
    }

    /**
     * The preview guide that the launcher opens for an install from the animal channel: the
     * effect's name and the try button, which (no ad set up) opens the album for the animal
     * template, the guide closing behind it.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theAnimalChannelsPreviewShowsItsWordsAndTryOpensTheAlbum() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        RewardLauncherGuideActivity.start(launcher, 3);
        RewardLauncherGuideActivity guide = open(shadowOf(launcher).getNextStartedActivity());
        assertEquals(Arrays.asList("Animal", "Try it now"), HomeScreens.texts(guide.findViewById(R.id.subFragmentContainer)));
        View tryIt = guide.findViewById(R.id.btn_continue);
        assertFalse(HomeScreens.place(tryIt).isEmpty());
        assertFalse(Rect.intersects(HomeScreens.place(tryIt), HomeScreens.place(guide.findViewById(R.id.tv_video_subtitle))));

        HomeScreens.tap(tryIt);
        Intent album = shadowOf(guide).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), album.getComponent().getClassName());
        assertTrue(album.getBooleanExtra("key_is_front_result", false));
        runUntil(guide::isFinishing);
    }

    /**
     * The animal preview's 1080x1920 sample keeps its shape on a screen smaller than it both ways:
     * the video fills the page with its sides cropped, not squashed.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theAnimalPreviewKeepsTheSamplesShapeOnASmallerScreen() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        RewardLauncherGuideActivity.start(launcher, 3);
        RewardLauncherGuideActivity guide = open(shadowOf(launcher).getNextStartedActivity());
        TextureView video = guide.findViewById(R.id.texture_view);
        float[] m = new float[9];
        video.getTransform(null).getValues(m);
        assertTrue(video.getWidth() < 1080 && video.getHeight() < 1920);
        assertEquals(1080f / 1920f, m[Matrix.MSCALE_X] * video.getWidth() / (m[Matrix.MSCALE_Y] * video.getHeight()), 0.001f);
    }

    /**
     * The cartoon page that the launcher opens for an install from any other channel: its sample
     * video starts once the renderer has made the texture it plays into (the page opened before
     * that), and Start, tapped by a finger, opens the album for the picked style; the player goes
     * with the guide.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theCartoonPagePlaysItsSampleOnceTheSurfaceIsThereAndStartOpensTheAlbum() throws Exception {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        RewardLauncherGuideActivity.start(launcher, 2);
        RewardLauncherGuideActivity guide = open(shadowOf(launcher).getNextStartedActivity());
        FrontCartoonFragment page = (FrontCartoonFragment) guide.getSupportFragmentManager().findFragmentById(R.id.subFragmentContainer);
        ExoVideoPlayer player = ReflectionHelpers.getField(page, "exoPlayer");
        assertFalse(player.isPlayerCreated());
        // the renderer hands the player its texture once its GL surface exists; the host runs no GL
        GPUImageListener renderer = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "gpuImage"), "listener");
        renderer.onSurfaceTextureCreated(new SurfaceTexture(0));
        runUntil(player::isPlayerCreated);
        assertTrue(player.isLooping() && player.isMuted());

        View start = guide.findViewById(R.id.start_ly);
        assertTrue(HomeScreens.texts(start).contains(guide.getString(R.string.template_front_start)));
        HomeScreens.tap(start);
        Intent album = shadowOf(guide).getNextStartedActivity();
        assertEquals(VideoListFragmentActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("key_front_entrance", 0));
        runUntil(guide::isFinishing);
        // the finished guide goes, and its page lets the player go with it
        shown.pause().stop().destroy();
        assertFalse(player.isPlayerCreated());
    }

    private static ActivityController<RewardLauncherGuideActivity> shown;

    /** The guide on screen, once its page has grown in (it starts as the loop first goes idle). */
    private static RewardLauncherGuideActivity open(Intent intent) throws InterruptedException {
        shown = HomeScreens.open(RewardLauncherGuideActivity.class, intent);
        RewardLauncherGuideActivity guide = shown.get();
        View page = ((ViewGroup) guide.findViewById(R.id.subFragmentContainer)).getChildAt(0);
        runUntil(() -> page.getVisibility() == View.VISIBLE && page.getScaleX() == 1f);
        return guide;
    }
}
