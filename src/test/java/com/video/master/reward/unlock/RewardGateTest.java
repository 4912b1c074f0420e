package com.video.master.reward.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.ads.AdSdkInit;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.http.bean.BaseModuleDataItemBean;
import com.google.android.gms.ads.StubAds;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.master.R;
import com.video.master.ad.data.GroupRewardItem;
import com.video.master.ad.data.RewardItem2;
import com.video.master.ad.data.RewardUnlockType;
import com.video.master.ad.view.RewardGuideActivity;
import com.video.master.application.AdRouteBridge;
import com.video.master.function.edit.GlobalRewardInnerAdManager;
import com.video.master.subscribe.data.SubscribeEntrance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

/** A locked item asks for a reward ad (RewardGate, RewardGuideActivity); the ad, shown to its end, unlocks it, and the unlock is kept as RewardUnlockManager keeps it. */
@RunWith(RobolectricTestRunner.class)
public class RewardGateTest {

    private static RewardItem2 item(String key, RewardUnlockType type) {
        return new RewardItem2() {
            @Override public String getRewardType() { return "test"; }
            @Override public RewardUnlockType getUnlockType() { return type; }
            @Override public String convertUnlockKey() { return key; }
        };
    }

    private final RewardItem2 item = item("test_item", RewardUnlockType.UNLOCK_WHOLE_DAY);

    @Before
    public void setUp() {
        // As the home and editor screens do.
        GlobalRewardInnerAdManager.INSTANCE.registerEventBus();
    }

    private ActivityController<RewardGuideActivity> guideController;

    @After
    public void tearDown() {
        // A guide counts as on screen until it is destroyed.
        if (guideController != null) {
            guideController.pause().stop().destroy();
        }
        AdSdkApi.clearModules();
        StubAds.clear();
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
    }

    /** Opens the guide as a locked item's screen does; returns it running. */
    private RewardGuideActivity openGuide() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, RewardGate.INSTANCE.getRewardStatus(item));
        RewardGate.INSTANCE.showRewardGuide(caller, item, SubscribeEntrance.SPEED, 0);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(RewardGuideActivity.class.getName(), next.getComponent().getClassName());
        guideController = Robolectric.buildActivity(RewardGuideActivity.class, next).setup();
        return guideController.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLockedItemOpensTheGuideWhichClosesWithItStillLocked() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), AdRouteBridge.INSTANCE);
        RewardGuideActivity guide = openGuide();
        assertTrue(RewardGuideActivity.Launcher.isActive());
        assertEquals(item, GlobalRewardInnerAdManager.INSTANCE.getPendingReward());

        // The product's reward switch is off: the app loads no reward ad, so the guide waits.
        click(guide, R.id.tv_watch_video);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.fl_loading).getVisibility());

        click(guide, R.id.view_close);
        assertTrue(guide.isFinishing());
        assertEquals(1, RewardGate.INSTANCE.getRewardStatus(item));
    }

    @Test
    public void onlyARewardAdShownToItsEndUnlocksTheItem() {
        AdSdkInit.init(RuntimeEnvironment.getApplication(), OpenAdModules.INSTANCE);
        RewardGuideActivity guide = openGuide();

        // No ad: the loader hides and the item stays locked.
        click(guide, R.id.tv_watch_video);
        assertEquals(View.GONE, guide.findViewById(R.id.fl_loading).getVisibility());
        assertFalse(guide.isFinishing());
        assertEquals(1, RewardGate.INSTANCE.getRewardStatus(item));

        // The inner reward module (9439) with a Google rewarded source (8, type 4) and an ad.
        AdSdkApi.serveModule(9439, new BaseModuleDataItemBean(9439, 8, 4, Collections.singletonList("unit")));
        StubAds.serve(new RewardedAd());
        click(guide, R.id.tv_watch_video);
        assertTrue(guide.isFinishing());
        assertTrue(RewardUnlockManager.INSTANCE.isUnlocked(item));
        assertEquals(2, RewardGate.INSTANCE.getRewardStatus(item));
    }

    @Test
    public void anUnlockIsKeptAsItsKindSays() {
        RewardItem2 once = item("once", RewardUnlockType.UNLOCK_ONLY_ONCE);
        RewardItem2 day = item("day", RewardUnlockType.UNLOCK_WHOLE_DAY);
        // A group, as the glitch panel builds one: unlocked only when each of its items is.
        GroupRewardItem group = new GroupRewardItem("test");
        group.getRewardItems().addAll(List.of(once, day));
        RewardUnlockManager.INSTANCE.markUnlocked(day);
        assertFalse(RewardUnlockManager.INSTANCE.isUnlocked(group));
        RewardUnlockManager.INSTANCE.markUnlocked(group);
        assertTrue(RewardUnlockManager.INSTANCE.isUnlocked(group));

        // The template editor clears the one-time unlocks; the day's unlock stays.
        RewardUnlockManager.INSTANCE.clearUnlocks();
        assertFalse(RewardUnlockManager.INSTANCE.isUnlocked(once));
        assertTrue(RewardUnlockManager.INSTANCE.isUnlocked(day));
    }
}
